package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Seleciona o catálogo e limpa o gênero escolhido.
internal fun selectCatalogAction(idx: Int, selectedCatalogIndex: MutableIntState, selectedGenre: MutableState<String?>): () -> Unit = {
    selectedCatalogIndex.intValue = idx
    selectedGenre.value = null
}
