package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.LocalTvContentFocusRegistry
import com.dalrotix.app.util.LocalTvOverlayActive
import com.dalrotix.app.util.StremioTvFixedSlotProvider
import com.dalrotix.app.util.TvContentFocusRegistry
import com.dalrotix.app.util.rememberStremioTrailingPadding
import kotlinx.coroutines.yield

/**
 * Horizontal series row of the Home shelves: its own list state and TV slot tracking around
 * [SeriesHorizontalCarouselContent].
 */
@Composable
fun SeriesHorizontalCarousel(
    series: List<SeriesItem>,
    onLoadMore: (() -> Unit)? = null,
    onOpenSeries: (SeriesItem) -> Unit,
    restoreFocusOnMount: Boolean = false,
    onFocusRestored: (() -> Unit)? = null,
) {
    // The same list state goes to the slot provider and to the LazyRow, so slot tracking and the
    // visible row read one scroll position.
    val listState = rememberLazyListState()
    val isTvModeState = rememberDpadModeState()
    // Compact spacing applies only outside D-pad mode and below 600dp width; for example, a 411dp
    // phone gets 8dp gaps between cards and a 700dp tablet gets 14dp.
    val isCompactPhone = !isTvModeState.value && LocalConfiguration.current.screenWidthDp < 600
    StremioTvFixedSlotProvider(0f, 16.dp, listState) {
        SeriesHorizontalCarouselContent(
            listState = listState,
            onLoadMore = { onLoadMore?.invoke() },
            restoreFocusOnMount = restoreFocusOnMount,
            seriesList = series,
            isOverlayActive = LocalTvOverlayActive.current,
            isTvModeState = isTvModeState,
            contentFocusRegistry = LocalTvContentFocusRegistry.current,
            onFocusRestored = { onFocusRestored?.invoke() },
            trailingEndPadding = rememberStremioTrailingPadding(false),
            isCompactPhone = isCompactPhone,
            onOpenSeries = onOpenSeries,
        )
    }
}

// Horizontal series carousel: paginates near the end of the row, restores
// focus to the active slot on TV and shows the metadata strip below the row.
@Composable
internal fun SeriesHorizontalCarouselContent(
    listState: LazyListState,
    onLoadMore: () -> Unit,
    restoreFocusOnMount: Boolean,
    seriesList: List<SeriesItem>,
    isOverlayActive: Boolean,
    isTvModeState: MutableState<Boolean>,
    contentFocusRegistry: TvContentFocusRegistry?,
    onFocusRestored: () -> Unit,
    trailingEndPadding: Dp,
    isCompactPhone: Boolean,
    onOpenSeries: (SeriesItem) -> Unit
) {
    val rowSlotConfig = LocalStremioTvSlotConfig.current
    val carouselTvMode = isTvModeState.value

    // True once the last visible item is within 4 of the end; on TV only while the row is focused.
    val isAtScrollEnd by remember(listState, rowSlotConfig, carouselTvMode) {
        derivedStateOf {
            // On TV an unfocused row always reports false, so only the focused row can trigger
            // pagination.
            if (carouselTvMode && !rowSlotConfig.rowTracker.isRowFocused.value) return@derivedStateOf false
            val layout = listState.layoutInfo
            // An empty visible list falls back to index 0, and the totalItems > 0 check then keeps
            // an empty row from loading.
            val lastVisibleIndex = layout.visibleItemsInfo.lastOrNull()?.index ?: 0
            val totalItems = layout.totalItemsCount
            // With 20 items, a last visible index of 16 gives 16 >= 16, which is true; an index of
            // 15 is false.
            totalItems > 0 && lastVisibleIndex >= (totalItems - 4)
        }
    }
    // Keyed on the boolean, so onLoadMore fires once per false-to-true flip; it does not fire
    // again while the value stays true, even after new items arrive.
    LaunchedEffect(isAtScrollEnd) {
        if (isAtScrollEnd) onLoadMore()
    }

    // TV mode is read inside the effect but is not a key, so switching modes alone does not rerun
    // the restore.
    LaunchedEffect(restoreFocusOnMount, seriesList.isNotEmpty(), isOverlayActive) {
        val tvMode = isTvModeState.value
        if (!tvMode || !restoreFocusOnMount || seriesList.isEmpty() || isOverlayActive) return@LaunchedEffect

        // Sidebar focus takes precedence, so the row does not pull focus away from it.
        if (contentFocusRegistry?.isSidebarFocused == true) return@LaunchedEffect

        // Suspends once so other pending work on the dispatcher runs before the focus request.
        yield()
        // The requester may be null, which makes this a no-op, and any exception from requestFocus
        // is swallowed; onFocusRestored runs either way.
        runCatching { rowSlotConfig.rowTracker.activeSlotFocusRequester?.requestFocus() }
        onFocusRestored()
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

    // TV mode adds 10dp top and 6dp bottom padding; the end padding comes from the
    // trailing-padding helper.
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        state = listState,
        contentPadding = PaddingValues(
            start = 16.dp,
            top = if (carouselTvMode) 10.dp else 0.dp,
            end = trailingEndPadding,
            bottom = if (carouselTvMode) 6.dp else 2.dp
        ),
        reverseLayout = false,
        horizontalArrangement = Arrangement.spacedBy(if (isCompactPhone) 8.dp else 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Keys mix the id with the position, so duplicate ids stay distinct, but a card moved to
        // another index gets a new key.
        itemsIndexed(
            items = seriesList,
            key = { i, s -> seriesKey(i, s) }
        ) { index, s ->
            SeriesMediaCard(series = s, onClick = { onOpenSeries(s) }, isCarousel = true, rowIndex = index)
        }
    }

    // The strip receives the whole list and sits directly below the row in the Column.
    TvActiveSeriesCarouselMetadataStrip(
        seriesList = seriesList
    )

    } // End of Column

}

/**
 * For example, an id "abc" at index 3 becomes "abc_3".
 */
internal fun seriesKey(index: Int, series: SeriesItem): String {
    return "${series.id}_$index"
}
