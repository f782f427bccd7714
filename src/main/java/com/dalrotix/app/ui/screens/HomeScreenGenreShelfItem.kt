/*
 * Produces the composable for one genre shelf row, looked up by its index in items. The row is
 * wrapped with a 248 dp placeholder height and a formatted shelf title. The gate's row number is
 * the index plus genreTvBase, so it differs from the section-local index. Every constructor value
 * is passed to a new CatalogShelfItemContent, whose Content is drawn inside the gate.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate

/**
 * Item content for genre shelves. It mirrors the editorial shelf item: the row is a
 * [CatalogShelfItemContent] behind the carousel gate.
 */
class HomeScreenGenreShelfItem(
    private val items: List<NormalizedCatalogEntry>,
    private val genreTvBase: Int,
    private val catalogShelvesByKey: Map<String, CategoryCarouselItem>,
    private val catalogExhaustedKeys: Map<String, Boolean>,
    private val favorites: List<FavoriteItem>,
    private val effectiveFavoriteIds: Set<String>,
    private val onPlay: (String, String, ContentType) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val onLoadMoreCatalog: (NormalizedCatalogEntry) -> Unit,
    private val onToggleFavoriteMovie: (MovieItem) -> Unit,
    private val onOpenCatalogExplore: (String, String) -> Unit,
    private val isDpadMode: MutableState<Boolean>,
    private val onEnsureCatalogLoaded: (NormalizedCatalogEntry) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // This lookup throws when index is outside items, so the caller must size the section to
        // items.
        val entry = items[index]
        // With genreTvBase 20, the first genre shelf (index 0) becomes row 20 and the third
        // becomes row 22.
        TvOnDemandVerticalCarouselGate(
            rowIndex = index + genreTvBase,
            title = StreamingCatalogRepository.formatShelfTitle(entry),
            placeholderHeight = 248.dp,
            content = {
                CatalogShelfItemContent(
                    catalogShelvesByKey, entry, catalogExhaustedKeys, favorites, effectiveFavoriteIds, onPlay, onOpenMovie, onOpenSeries, onLoadMoreCatalog, onToggleFavoriteMovie, onOpenCatalogExplore, isDpadMode, onEnsureCatalogLoaded
                ).Content()
            }
        )
    }
}
