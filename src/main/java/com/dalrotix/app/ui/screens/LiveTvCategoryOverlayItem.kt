/*
 * Renders one row of the Live TV category overlay as a focusable, clickable surface for the
 * category at a given index. Shared mutable states (overlay selection, focused name, channel list,
 * page limit, D-pad mode) come in through the constructor and are passed to helper objects for key
 * events, focus changes and clicks. While composed, each row registers its FocusRequester in a
 * shared map under its index, so other code can move focus to a row by index. The row at
 * selectedCatIndex also carries the panel's own focus requester.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.data.model.LiveChannel
import java.util.Locale

/**
 * One instance serves every row; invoke is called once per lazy item with that item's index.
 */
class LiveTvCategoryOverlayItem(
    private val pagedCategories: List<String>,
    private val pagedOverlayCategories: List<String>,
    private val categories: List<String>,
    private val categoryCountsMap: Map<String, Int>,
    private val selectedCatIndex: Int,
    private val categoryPanelFocusRequester: FocusRequester,
    private val isTvDpadModeState: MutableState<Boolean>,
    private val requestFocusOnChannelPanel: (String, Boolean) -> Unit,
    private val overlaySelectedCategory: MutableState<String>,
    private val categoryItemFocusRequesters: HashMap<Int, FocusRequester>,
    private val allChannels: MutableState<List<LiveChannel>>,
    private val panel1BackFocusRequester: FocusRequester,
    private val overlayCategoryPageLimit: MutableIntState,
    private val focusedCategoryName: MutableState<String>,
    private val selectedCategory: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within pagedCategories, or this lookup throws.
        val category = pagedCategories[index]
        // The comparison ignores case, so an overlay selection of "news" marks the row "News" as
        // selected.
        val isSelected = overlaySelectedCategory.value
            .equals(category, ignoreCase = true)
        // True for the last item once every category has been paged in
        val isEndOfList = index >= pagedOverlayCategories.lastIndex &&
            pagedOverlayCategories.size >= categories.size

        val isFocused = remember { mutableStateOf(false) }
        // A new requester is made whenever the category or index at this position changes.
        val focusRequesterState = remember(category, index) { FocusRequester() }
        // The effect restarts when the index or requester changes, and on dispose it drops the map
        // entry for this index.
        DisposableEffect(index, focusRequesterState) {
            categoryItemFocusRequesters[index] = focusRequesterState
            onDispose { categoryItemFocusRequesters.remove(index) }
        }

        val allChannelsSize = allChannels.value.size
        // The two all-channels labels count the whole channel list. Any other name is trimmed and
        // lowercased before lookup, so " Sports " reads the "sports" key, and a missing key gives
        // 0. The value is recomputed only when the category, channel count or counts map changes.
        val canonicalCount = remember(category, allChannelsSize, categoryCountsMap) {
            if (category == "Todos os canais" || category == "Todos") {
                allChannels.value.size
            } else {
                categoryCountsMap[category.trim().lowercase(Locale.ROOT)] ?: 0
            }
        }

        val shape = RoundedCornerShape(10.dp)
        // Focus wins over selection: a row that is both focused and selected gets the orange tint
        // at 0.3 alpha, not the white one.
        val containerColor = when {
            isFocused.value -> orangePrimary.copy(alpha = 0.3f)
            isSelected -> Color.White.copy(alpha = 0.14f)
            else -> Color.Transparent
        }
        val borderStroke = when {
            isFocused.value -> BorderStroke(1.5.dp, orangePrimary)
            isSelected -> BorderStroke(1.dp, orangePrimary.copy(alpha = 0.55f))
            else -> null
        }

        // Kept across recompositions and rebuilt only when the index or the end-of-list flag
        // changes.
        val focusProperties = remember(index, isEndOfList) {
            CategoryFocusProperties(index, panel1BackFocusRequester, isEndOfList)
        }
        // The key and focus handlers are built anew on each recomposition, so they always see the
        // current page lists and page limit.
        val previewKeyHandler = CategoryKeyHandler(
            requestFocusOnChannelPanel = requestFocusOnChannelPanel,
            categoryName = category,
            index = index,
            pagedOverlayCategories = pagedOverlayCategories,
            categories = categories,
            overlayCategoryPageLimit = overlayCategoryPageLimit
        )
        val focusChangedHandler = CategorySelectionHandler(
            categoryName = category,
            index = index,
            pagedOverlayCategories = pagedOverlayCategories,
            categories = categories,
            isFocusedCategory = isFocused,
            focusedCategoryName = focusedCategoryName,
            overlayCategoryPageLimit = overlayCategoryPageLimit
        )
        // Only the row whose index equals selectedCatIndex also takes the panel's shared
        // requester, so requesting focus on the panel lands on the selected category.
        val modifier = Modifier
            .fillMaxWidth()
            .focusRequester(focusRequesterState)
            .then(if (index == selectedCatIndex) Modifier.focusRequester(categoryPanelFocusRequester) else Modifier)
            .focusProperties(focusProperties)
            .onPreviewKeyEvent(previewKeyHandler)
            .liveTvDpadFocusable(
                RoundedCornerShape(10.dp),
                1.0f,
                0.dp,
                onFocusChanged = focusChangedHandler
            )
        // Remembered per category, D-pad state and callback; the other states it gets are the same
        // objects for every recomposition.
        val clickHandler = remember(category, isTvDpadModeState, requestFocusOnChannelPanel) {
            CategoryClickAction(
                categoryName = category,
                requestFocusOnChannelPanel = requestFocusOnChannelPanel,
                focusedCategoryName = focusedCategoryName,
                overlaySelectedCategory = overlaySelectedCategory,
                selectedCategory = selectedCategory,
                isTvDpadMode = isTvDpadModeState
            )
        }
        Surface(
            modifier = modifier.clickable(onClick = clickHandler),
            shape = shape,
            color = containerColor,
            border = borderStroke
        ) {
            // Draws the name, selection mark and computed count inside the surface.
            CategoryRow(category, isSelected, canonicalCount).Content()
        }
    }
}
