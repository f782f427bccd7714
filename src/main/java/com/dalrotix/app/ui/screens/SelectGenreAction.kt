package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

// Alterna o gênero: desmarca se já estava selecionado.
internal fun selectGenreAction(isSelected: Boolean, genreName: String, selectedGenre: MutableState<String?>): () -> Unit = {
    selectedGenre.value = if (isSelected) null else genreName
}
