/*
 * Renders a horizontal carousel of featured titles from a DynamicFeaturedState, switching between
 * a loading row of placeholder cards and a row of real landscape cards. Calling the instance reads
 * TV slot, focus-registry and overlay values from composition locals and hands them to
 * requestRowFocus from a LaunchedEffect. Both rows share the same LazyListState and padding rules,
 * so the placeholders and the real cards line up. Clicks are resolved per item into either the
 * series or the movie callback.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.LocalTvContentFocusRegistry
import com.dalrotix.app.util.LocalTvOverlayActive

/** Landscape carousel row: placeholder cards while loading, otherwise the first featured items. */
internal class DynamicFeaturedLandscapeCarouselContent(
    private val state: DynamicFeaturedState,
    private val trailingEndPadding: Dp,
    private val isCompactPhone: Boolean,
    private val listState: LazyListState,
    private val isTvMode: MutableState<Boolean>,
    private val cardWidth: Dp,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
) {

    @Composable
    operator fun invoke() {
        val tvConfig = LocalStremioTvSlotConfig.current
        val tvFocusRegistry = LocalTvContentFocusRegistry.current
        val overlayActive = LocalTvOverlayActive.current
        // Keyed on whether the list is non-empty, so the effect reruns only when the row switches
        // between empty and populated, not on every change to the items.
        LaunchedEffect(state.items.isNotEmpty()) {
            requestRowFocus(overlayActive, state, tvConfig, tvFocusRegistry, isTvMode)
        }

        // Placeholders appear only while loading with nothing to show; a reload that keeps older
        // items shows those items, and a finished load with no items falls through to an empty
        // real row.
        if (state.isLoading && state.items.isEmpty()) {
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(
                    start = 16.dp,
                    top = if (isTvMode.value) 6.dp else 0.dp,
                    end = trailingEndPadding,
                    bottom = if (isTvMode.value) 10.dp else 4.dp,
                ),
                horizontalArrangement = Arrangement.spacedBy(if (isCompactPhone) 10.dp else 14.dp),
            ) {
                // Always four placeholder cards; each one is built and then invoked with the item
                // scope and its index.
                items(4) { DynamicFeaturedLandscapeCarouselCard(cardWidth, isTvMode)(this, it) }
            }
            // Returning here keeps the real row from also being composed during loading.
            return
        }

        // Caps the row at 20 cards, so 35 items show 20 and 5 show all 5; the slice is recomputed
        // only when the state.items instance changes.
        val items = remember(state.items) { state.items.take(20) }
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(
                start = 16.dp,
                top = if (isTvMode.value) 6.dp else 0.dp,
                end = trailingEndPadding,
                bottom = if (isTvMode.value) 10.dp else 4.dp,
            ),
            horizontalArrangement = Arrangement.spacedBy(if (isCompactPhone) 10.dp else 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Keys join category, type and id, so a movie and a series sharing an id stay
            // distinct; LazyRow throws on duplicate keys.
            itemsIndexed(
                items = items,
                key = { _, item -> "${state.categoryId}_${item.type.name}_${item.id}" },
            ) { index, item ->
                val onClick = DynamicFeaturedLandscapeCarouselItemClick(item, onOpenSeries, onOpenMovie)
                DynamicFeaturedLandscapeCard(
                    item = item,
                    cardWidth = cardWidth,
                    index = index,
                    isTvMode = isTvMode.value,
                    onClick = onClick,
                )
            }
        }
    }
}
