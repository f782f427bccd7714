/*
 * Pages the modal sheet's category list, growing its limit by 60 as the last visible row nears it,
 * and returns at once when the sheet is closed.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun liveTvModalCategoryPager(
    isCategorySheetOpen: MutableState<Boolean>,
    modalCategoryPageLimit: MutableIntState,
    modalCategoriesListState: LazyListState,
    categories: List<String>
) {
    if (!isCategorySheetOpen.value) {
        // Closing resets the limit to 60, so the next opening starts again from the first page.
        modalCategoryPageLimit.intValue = 60
        return
    }
    snapshotFlow {
        modalCategoriesListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
    }.collectLatest { lastIndex ->
        if (categories.isNotEmpty()) {
            val limit = modalCategoryPageLimit.intValue
            // Grow the page once the last visible item comes within 12 of the current limit
            if (limit < categories.size && lastIndex >= (limit - 12).coerceAtLeast(0)) {
                // With a limit of 60 and 100 categories, the limit grows to 100 once index 48 is
                // visible.
                modalCategoryPageLimit.intValue =
                    (limit + 60).coerceAtMost(categories.size)
            }
        }
    }
}
