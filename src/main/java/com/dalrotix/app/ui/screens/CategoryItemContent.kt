/*
 * Draws one category filter chip in a lazy row of the search screen, taking its key, label and
 * focus requester from items by index. The chip is highlighted when its key equals the shared
 * active-filter state. A click goes through GlobalSearchCategoryClick with that state and the
 * results grid state. D-pad focus links the chip to its row neighbors, to the search field above
 * and to the first result below.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.tvDpadFocusable
import kotlinx.coroutines.CoroutineScope

class CategoryItemContent(
    private val items: List<Triple<String, String, FocusRequester>>,
    private val filterOptions: List<Triple<String, String, FocusRequester>>,
    private val searchFieldRequester: FocusRequester,
    private val hasVisibleResults: Boolean,
    private val firstResultRequester: FocusRequester,
    private val jumpToFirstResult: () -> Boolean,
    private val activeCategoryFilterState: MutableState<String>,
    private val coroutineScope: CoroutineScope,
    private val resultsGridState: LazyGridState,
    private val isTvModeState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val (categoryKey, label, requester) = items[i]
        val isActive = activeCategoryFilterState.value == categoryKey
        // Neighbors come from filterOptions, not items, at the same index. getOrNull yields null
        // past either end, so at i = 0 there is no left target and at the last index there is no
        // right target.
        val leftNeighbor = filterOptions.getOrNull(i - 1)?.third
        val rightNeighbor = filterOptions.getOrNull(i + 1)?.third
        // Keyed on jumpToFirstResult, so the same GlobalSearchJumpToFirst wrapper survives
        // recomposition and is rebuilt only when a different lambda is passed.
        val onDownAction = remember(jumpToFirstResult) { GlobalSearchJumpToFirst(jumpToFirstResult) }

        // Down focus targets the first result only when hasVisibleResults is true; otherwise no
        // down target is given, while onDownAction is still passed. The active chip uses
        // orangePrimary for both its fill and its border.
        Surface(
            onClick = GlobalSearchCategoryClick(categoryKey, coroutineScope, activeCategoryFilterState, resultsGridState),
            modifier = Modifier
                .tvDpadFocusable(
                    shape = RoundedCornerShape(10.dp),
                    scaleOnFocus = 1.05f,
                    focusRequester = requester,
                    leftFocusRequester = leftNeighbor,
                    rightFocusRequester = rightNeighbor,
                    upFocusRequester = searchFieldRequester,
                    downFocusRequester = if (hasVisibleResults) firstResultRequester else null,
                    onDownPressed = onDownAction
                ),
            shape = RoundedCornerShape(10.dp),
            color = if (isActive) orangePrimary else Color(0xFF161A26),
            border = BorderStroke(1.dp, if (isActive) orangePrimary else Color.White.copy(alpha = 0.12f))
        ) {
            GlobalSearchChip(isActive, label, isTvModeState).invoke()
        }
    }
}
