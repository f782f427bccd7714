package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.model.FavoriteChannel
import com.dalrotix.app.data.model.XtreamVodItem
import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import com.dalrotix.app.data.repository.StreamingRepResult
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate

/**
 * Item content for genre shelves. It mirrors the editorial shelf item but fills the row with
 * HomeScreenGenreShelfContent.
 */
class HomeScreenGenreShelfItem(
    private val items: List<NormalizedCatalogEntry>,
    private val genreTvBase: Int,
    private val catalogShelvesByKey: Map<String, StreamingRepResult<List<XtreamVodItem>>?>,
    private val catalogExhaustedKeys: Map<String, Boolean>,
    private val favorites: List<FavoriteChannel>,
    private val effectiveFavoriteIds: Set<String>,
    private val onPlay: (String, String?, String?) -> Unit,
    private val onOpenMovie: (String) -> Unit,
    private val onOpenSeries: (String) -> Unit,
    private val onLoadMoreCatalog: (String) -> Unit,
    private val onToggleFavoriteMovie: (XtreamVodItem) -> Unit,
    private val onOpenCatalogExplore: (String, String?) -> Unit,
    private val isDpadMode: MutableState<Boolean>,
    private val onEnsureCatalogLoaded: (String) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if the list shrank without the section being resized.
        val entry = items[index]
        TvOnDemandVerticalCarouselGate(
            layoutIndex = index + genreTvBase,
            title = StreamingCatalogRepository.formatShelfTitle(entry),
            estimatedFocusHeight = 248.dp,
            shelfRow = {
                HomeScreenGenreShelfContent(
                    catalogShelvesByKey, entry, catalogExhaustedKeys, favorites, effectiveFavoriteIds, onPlay, onOpenMovie, onOpenSeries, onLoadMoreCatalog, onToggleFavoriteMovie, onOpenCatalogExplore, isDpadMode, onEnsureCatalogLoaded
                )
            }
        )
    }
}
