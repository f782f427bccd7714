/*
 * Renders one catalog row of the home hub in one of three states, chosen from the shelf map and
 * exhausted flags looked up by the entry key. A populated shelf gets a header and a series or
 * movie carousel. An exhausted key with no items renders nothing. Any other case shows a header
 * and a placeholder shelf row. A launched effect asks the caller to ensure the catalog is loaded,
 * so the row moves to the carousel state once the caller supplies shelf data.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import com.dalrotix.app.util.StremioTvFixedSlotProvider
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.rememberStremioTrailingPadding

/** Fila del hub: carrusel si el shelf tiene contenido, esqueleto mientras carga y nada si el catálogo está agotado. */
@Composable
internal fun HomeCatalogHubRowContent(
    entry: NormalizedCatalogEntry,
    group: CatalogGroup,
    entityId: String,
    catalogShelvesByKey: Map<String, CategoryCarouselItem>,
    catalogExhaustedKeys: Map<String, Boolean>,
    favorites: List<FavoriteItem>,
    favoriteIds: Set<String>,
    onPlay: (streamUrl: String, title: String, type: ContentType) -> Unit,
    onOpenBrandPage: (group: CatalogGroup, entityId: String, preferTypeKey: String) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    onToggleFavoriteMovie: (MovieItem) -> Unit,
    onEnsureCatalogLoaded: (NormalizedCatalogEntry) -> Unit,
    onLoadMoreCatalog: (NormalizedCatalogEntry) -> Unit,
    keyPrefix: String,
) {
    // Read through .value here and in the effect keys, so a change of dpad mode recomposes the row
    // and restarts the load effect.
    val dpadActive = TvUiUtils.isDpadModeActive()
    val shelf = catalogShelvesByKey[entry.key]
    // A key missing from the map gives null, and null == true is false, so unknown catalogs count
    // as not exhausted.
    val exhausted = catalogExhaustedKeys[entry.key] == true

    // Every type other than exactly "series" goes down the movie path and reads shelf.movies.
    val isSeries = entry.type == "series"
    // Runs on first composition and again whenever the key, the exhausted flag or the dpad mode
    // changes. It is called even when the shelf already has items, so the callback must tolerate
    // repeat calls.
    LaunchedEffect(entry.key, exhausted, dpadActive.value) {
        onEnsureCatalogLoaded(entry)
    }

    // For example, a 400dp-wide screen without dpad mode is treated as a compact phone, while
    // 600dp or more counts as TV layout.
    val isTv = dpadActive.value || LocalConfiguration.current.screenWidthDp >= 600
    val posterH = rememberStremioTrailingPadding(false)

    // Data wins over the exhausted flag, so an exhausted catalog with items still shows its
    // carousel. A shelf that exists but is empty for this type falls through to the next checks.
    when {
        shelf != null &&
            (if (isSeries) shelf.series.isNotEmpty() else shelf.movies.isNotEmpty()) -> {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
                // The action passes entry.type as the preferred type key for the brand page.
                SectionHeaderWithAction(
                    shelf.title,
                    "Ver todos",
                    { onOpenBrandPage(group, entityId, entry.type) },
                )
                Spacer(Modifier.height(if (dpadActive.value) 6.dp else 3.dp))
                if (isSeries) {
                    val state = shelf
                    SeriesHorizontalCarousel(
                        series = state.series,
                        onLoadMore = if (entry.supportsSkip) {
                            { onLoadMoreCatalog(entry) }
                        } else {
                            // Without skip support the carousel gets no load-more callback, so it
                            // cannot page further.
                            null
                        },
                        onOpenSeries = onOpenSeries,
                    )
                } else {
                    val state = shelf
                    MoviesHorizontalCarousel(
                        movies = state.movies,
                        favorites = favorites,
                        onPlay = onPlay,
                        onOpenMovie = onOpenMovie,
                        onLoadMore = if (entry.supportsSkip) {
                            { onLoadMoreCatalog(entry) }
                        } else {
                            null
                        },
                        onToggleFavoriteMovie = onToggleFavoriteMovie,
                        favoriteIds = favoriteIds,
                    )
                }
            }
        }
        // An exhausted catalog with no items takes no space in the hub.
        exhausted -> Unit
        else -> {
            val listState = rememberLazyListState()
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
                // The title comes from the entry, because no shelf title exists yet in this state.
                SectionHeader(title = StreamingCatalogRepository.formatShelfTitle(entry))
                Spacer(Modifier.height(if (dpadActive.value) 6.dp else 3.dp))
                // The same listState drives both the slot provider and the placeholder row, so
                // they scroll together.
                StremioTvFixedSlotProvider(
                    0f,
                    16.dp,
                    listState,
                ) {
                    // hasShelfData is false here, and the restore-focus flag starts as false for
                    // each new composition of this branch.
                    CatalogShelfRow(
                        trailingRowEndPadding = posterH,
                        isCompactPhone = !isTv,
                        skelListState = listState,
                        entry = entry,
                        isDpadModeState = rememberDpadModeState(),
                        restoreFocusOnLoadState = remember { mutableStateOf(false) },
                        hasShelfData = false,
                    )
                }
            }
        }
    }
}
