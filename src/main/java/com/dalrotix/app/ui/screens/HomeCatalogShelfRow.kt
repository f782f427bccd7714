package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.util.TvUiUtils
import kotlinx.coroutines.delay

/**
 * Adds one lazy item for a catalog shelf. When the shelf has not arrived yet, composing the row
 * requests it, so only rows that are composed trigger a load.
 */
private fun LazyListScope.homeCatalogShelfRow(
    entry: NormalizedCatalogEntry,
    catalogShelvesByKey: Map<String, CategoryCarouselItem>,
    catalogExhaustedKeys: Map<String, Boolean>,
    favorites: List<FavoriteItem>,
    effectiveFavoriteIds: Set<String>,
    onPlay: (url: String, title: String, type: ContentType) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onLoadMoreCatalog: (NormalizedCatalogEntry) -> Unit,
    onToggleFavoriteMovie: (MovieItem) -> Unit,
    onOpenCatalogExplore: (catalogKey: String, catalogTitle: String) -> Unit,
    isDpadModeState: MutableState<Boolean>,
    onEnsureCatalogLoaded: (NormalizedCatalogEntry) -> Unit,
) {
    item {
        val shelf = catalogShelvesByKey[entry.key]
        val isExhausted = catalogExhaustedKeys[entry.key] == true
        // The effect restarts when the entry, its exhausted flag or the D-pad mode changes. If the
        // row leaves composition during the delay, the coroutine is cancelled and no load is
        // requested.
        LaunchedEffect(entry.key, isExhausted, isDpadModeState.value) {
            // An exhausted catalog is never requested again, even when no shelf exists for it.
            if (shelf == null && !isExhausted) {
                // Short wait in D-pad mode so fast scrolling does not trigger a load for every row
                if (isDpadModeState.value) delay(if (TvUiUtils.isRapidKeyRepeatActive()) 220L else 120L)
                onEnsureCatalogLoaded(entry)
            }
        }
        HomeCatalogShelfItem(
            entry = entry,
            shelf = shelf,
            isCatalogExhausted = isExhausted,
            favorites = favorites,
            effectiveFavoriteIds = effectiveFavoriteIds,
            onPlay = onPlay,
            onOpenMovie = onOpenMovie,
            onOpenSeries = onOpenSeries,
            onLoadMoreCatalog = onLoadMoreCatalog,
            onToggleFavoriteMovie = onToggleFavoriteMovie,
            onOpenCatalogExplore = onOpenCatalogExplore,
            onboardingPreviewMode = true,
        )
    }
}
