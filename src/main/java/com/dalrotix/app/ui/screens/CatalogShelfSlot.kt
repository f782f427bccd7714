/*
 * Renders one catalog shelf in the home list and asks for its data when none is loaded yet. The
 * shelf and its exhausted flag are looked up by the entry's key in the maps passed in. A launched
 * effect requests loading only while the shelf is absent and not exhausted, first waiting briefly
 * in D-pad mode. Everything is then handed to HomeCatalogShelfItem, which gets a null shelf while
 * loading is still pending.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composable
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

private class CatalogShelfSlot(
    private val catalogShelvesByKey: Map<String, CategoryCarouselItem>,
    private val entry: NormalizedCatalogEntry,
    private val catalogExhaustedKeys: Map<String, Boolean>,
    private val favorites: List<FavoriteItem>,
    private val effectiveFavoriteIds: Set<String>,
    private val onPlay: (url: String, title: String, type: ContentType) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val onLoadMoreCatalog: (NormalizedCatalogEntry) -> Unit,
    private val onToggleFavoriteMovie: (MovieItem) -> Unit,
    private val onOpenCatalogExplore: (catalogId: String, catalogName: String) -> Unit,
    private val isDpadMode: MutableState<Boolean>,
    private val onEnsureCatalogLoaded: (NormalizedCatalogEntry) -> Unit
) {
    @Composable
    fun Render() {
        val shelf = catalogShelvesByKey[entry.key]
        // A key missing from the map counts as not exhausted, so loading is still attempted for
        // it.
        val exhausted = catalogExhaustedKeys[entry.key] == true
        // The effect restarts when the key, the exhausted flag or D-pad mode changes, cancelling
        // any pending wait; the shelf is not a key, so its later arrival does not rerun the
        // effect.
        LaunchedEffect(entry.key, exhausted, isDpadMode.value) {
            if (shelf == null && !exhausted) {
                // Because the delay can be cancelled, a slot that leaves composition or changes
                // key within 120 ms (220 ms during rapid key repeat) never triggers a load.
                if (isDpadMode.value) {
                    // No modo D-pad, espera antes de carregar; mais tempo durante repetição rápida de tecla.
                    delay(if (TvUiUtils.isRapidKeyRepeatActive()) 220L else 120L)
                }
                onEnsureCatalogLoaded(entry)
            }
        }
        HomeCatalogShelfItem(
            entry = entry,
            shelf = shelf,
            exhausted = exhausted,
            favorites = favorites,
            effectiveFavoriteIds = effectiveFavoriteIds,
            onPlay = onPlay,
            onOpenMovie = onOpenMovie,
            onOpenSeries = onOpenSeries,
            onLoadMoreCatalog = onLoadMoreCatalog,
            onToggleFavoriteMovie = onToggleFavoriteMovie,
            onOpenCatalogExplore = onOpenCatalogExplore
        )
    }
}
