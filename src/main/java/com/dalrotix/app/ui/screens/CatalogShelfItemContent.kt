/*
 * Draws one catalog shelf row and asks the host to load it when needed. It looks up the shelf and
 * the exhausted flag for entry.key in the host's maps. While no shelf exists and the catalog is
 * not exhausted, an effect calls onEnsureCatalogLoaded, waiting a short time first in D-pad mode.
 * The row then always renders HomeCatalogShelfItem, passing the shelf even while it is still null,
 * and the callbacks go through unchanged.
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

/**
 * Conteúdo de uma linha de catálogo: pede o carregamento ao host (HomeScreen) enquanto a prateleira
 * ainda não existe e o catálogo não se esgotou.
 */
internal class CatalogShelfItemContent(
    private val catalogShelvesByKey: Map<String, CategoryCarouselItem>,
    private val entry: NormalizedCatalogEntry,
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
    fun Content() {
        val shelf = catalogShelvesByKey[entry.key]
        // Only an explicit true counts as exhausted, so a missing key behaves like false and still
        // allows loading.
        val exhausted = catalogExhaustedKeys[entry.key] == true
        // The effect restarts when any key changes. Leaving composition cancels it, and a pending
        // delay dies with it, so a row scrolled past in under the delay never requests loading.
        LaunchedEffect(entry.key, exhausted, isDpadMode.value) {
            if (shelf == null && !exhausted) {
                // No modo D-pad, adia o carregamento para não disparar a cada passo de navegação
                if (isDpadMode.value) {
                    // This is 220 ms while a key is being held down with rapid repeat and 120 ms
                    // otherwise, so fast D-pad scrolling waits longer before a row commits to a
                    // load.
                    delay(if (TvUiUtils.isRapidKeyRepeatActive()) 220L else 120L)
                }
                // This can run again for the same entry whenever exhausted or D-pad mode changes
                // while the shelf is still null, so the host may receive repeated requests.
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
