/*
 * Acts as the click handler for one category chip: it makes the chip's filter key the active
 * filter, then starts a coroutine that resets the results grid scroll so the filtered list shows
 * from its start.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Selects a category filter and scrolls the results back to the top.
internal class GlobalSearchCategoryClick(
    private val filterKey: String,
    private val coroutineScope: CoroutineScope,
    private val activeCategoryFilter: MutableState<String>,
    private val resultsGridState: LazyGridState
) : Function0<Unit> {
  override fun invoke() {
    // This is set before the launch, so the filter is already active when the scroll coroutine
    // runs.
    activeCategoryFilter.value = filterKey
    // Scrolling needs a suspend call, hence the coroutine.
    coroutineScope.launch { GlobalSearchScrollToStart(resultsGridState) }
  }
}
