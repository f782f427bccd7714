/*
 * Renders the catalog row at one index of HomeScreen's lazy list. It takes the entry at that index
 * and wraps it in TvOnDemandVerticalCarouselGate with an absolute row index, the formatted shelf
 * title and a 248 dp placeholder height. Inside the gate it builds a CatalogShelfItemContent that
 * receives the same maps, callbacks and shared D-pad state held here. Content is an extension on
 * LazyItemScope, so it is called from inside a lazy list item.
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
 * Item indexado da lista de catálogos da [HomeScreen]; delega a [entry] ao [CatalogShelfContent].
 */
class ShelfItemsContent(
    private val items: List<NormalizedCatalogEntry>,
    private val editorialFirstBase: Int,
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
    fun LazyItemScope.Content(index: Int) {
        // The index must be within items, otherwise the call throws.
        val entry = items[index]
        TvOnDemandVerticalCarouselGate(
            rowIndex = editorialFirstBase + index,
            title = StreamingCatalogRepository.formatShelfTitle(entry),
            placeholderHeight = 248.dp
        ) {
            // A fresh wrapper is built each time the gate invokes this lambda. It holds no state
            // of its own, since loading is keyed inside it on entry.key.
            CatalogShelfItemContent(
                catalogShelvesByKey = catalogShelvesByKey,
                entry = entry,
                catalogExhaustedKeys = catalogExhaustedKeys,
                favorites = favorites,
                effectiveFavoriteIds = effectiveFavoriteIds,
                onPlay = onPlay,
                onOpenMovie = onOpenMovie,
                onOpenSeries = onOpenSeries,
                onLoadMoreCatalog = onLoadMoreCatalog,
                onToggleFavoriteMovie = onToggleFavoriteMovie,
                onOpenCatalogExplore = onOpenCatalogExplore,
                isDpadMode = isDpadMode,
                onEnsureCatalogLoaded = onEnsureCatalogLoaded
            ).Content()
        }
    }

}
