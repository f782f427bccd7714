package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridState

// Scrolls the results grid back to the top, ignoring any failure.
internal suspend fun GlobalSearchScrollToStart(resultsGridState: LazyGridState) {
  try {
    // Index 0 with offset 0 puts the first item flush with the top.
    resultsGridState.scrollToItem(0, 0)
  } catch (ignored: Throwable) {
  }
}
