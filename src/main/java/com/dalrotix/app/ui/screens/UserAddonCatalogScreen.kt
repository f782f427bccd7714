package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.data.repository.UserAddonCatalogRepository
import com.dalrotix.app.util.LocalTvHorizontalCardWindow

private class UserAddonHomeCarouselRowContent(
    private val listState: LazyListState,
    private val isDpadMode: MutableState<Boolean>,
    private val bundle: UserAddonCatalogBundle,
    private val cardWidth: Dp,
    private val onOpenAddonPage: (UserAddonCatalogBundle) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onOpenSeries: (SeriesItem) -> Unit,
) {
    @Composable
    operator fun invoke() {
        val contentPad = 16.dp
        // The gap is wider in D-pad mode.
        val cardGap = (if (isDpadMode.value) 12.dp else 10.dp)
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(horizontal = contentPad, vertical = 4.dp),
            reverseLayout = false,
            horizontalArrangement = Arrangement.spacedBy(cardGap)
        ) {
            // Keyed by playlistId only, so the cover entry keeps its identity while preview items
            // change.
            item(key = "addon_full_catalog_${bundle.playlistId}") {
                UserAddonCoverEntryCard(
                    bundle = bundle,
                    cardWidth = cardWidth,
                    indexInRow = 0,
                    onClick = { onOpenAddonPage(bundle) }
                )
            }
            // poolIdx is part of the key so two preview items with the same id still get distinct
            // keys, which the lazy row requires.
            itemsIndexed(
                bundle.previewItems,
                key = { poolIdx, meta -> "addon_item_${bundle.playlistId}_${meta.id}_$poolIdx" },
                contentType = { _, _ -> "user_addon_poster" }
            ) { poolIdx, meta ->
                val tvWindow = LocalTvHorizontalCardWindow.current
                // The cover card sits at index 0, so preview items are shifted by one: the first
                // preview item (poolIdx 0) is row index 1. The nearness check uses the same index,
                // and with no window provided the backdrop is always allowed.
                val inRow = poolIdx + 1
                // In D-pad mode, cards far from the visible window skip the backdrop image.
                val tvDeferBackdrop = isDpadMode.value && tvWindow != null && !tvWindow.isIndexNearVisible(inRow)
                // Any meta that isMovieMeta rejects opens as a series.
                UserAddonPosterCard(
                    item = meta,
                    cardWidth = cardWidth,
                    indexInRow = inRow,
                    dpadAllowBackdropImage = !tvDeferBackdrop,
                    onClick = {
                        if (UserAddonCatalogRepository.isMovieMeta(meta)) {
                            onOpenMovie(UserAddonCatalogRepository.convertMetaToMovieItem(meta, bundle.addonUrl, bundle.addonName, bundle.playlistId))
                        } else {
                            onOpenSeries(UserAddonCatalogRepository.convertMetaToSeriesItem(meta, bundle.addonUrl, bundle.addonName, bundle.playlistId))
                        }
                    }
                )
            }
        }
    }
}
