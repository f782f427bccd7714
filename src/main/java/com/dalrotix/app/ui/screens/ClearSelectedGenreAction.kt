package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

// Volta para "todos os gêneros".
internal fun clearSelectedGenreAction(selectedGenre: MutableState<String?>): () -> Unit = { selectedGenre.value = null }
