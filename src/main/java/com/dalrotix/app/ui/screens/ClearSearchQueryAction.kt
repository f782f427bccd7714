package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

// Limpa o texto da busca.
internal fun clearSearchQueryAction(searchQuery: MutableState<String>): () -> Unit = { searchQuery.value = "" }
