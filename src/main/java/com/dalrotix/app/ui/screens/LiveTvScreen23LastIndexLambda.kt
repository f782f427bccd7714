package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState

// Index of the last visible item, or -1 when nothing is visible
fun liveTvScreen23LastIndex(state: LazyListState): Int =
    state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
