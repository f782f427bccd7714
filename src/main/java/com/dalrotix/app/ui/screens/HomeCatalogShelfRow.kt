/*
 * Builds the Home list's catalog shelf rows. homeCatalogShelfRow adds one lazy-list item per
 * entry: it looks up the entry's shelf and exhausted flag by entry.key, requests a load when
 * neither exists, and then draws HomeCatalogShelfItem. HomeCatalogShelfItem chooses between a
 * filled carousel, nothing, and a placeholder row. Its restoreFocusOnLoad state joins the two
 * phases: the placeholder row receives it as a MutableState, and later the carousels read it and
 * get a callback that resets it to false.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import com.dalrotix.app.util.StremioTvFixedSlotProvider
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.rememberStremioTrailingPadding
import kotlinx.coroutines.delay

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
        // A key missing from the map counts as not exhausted.
        val isExhausted = catalogExhaustedKeys[entry.key] == true
        // The shelf is not an effect key, so its arrival does not restart the effect. A change of
        // entry key, exhausted flag or D-pad mode does restart it, and that cancels any pending
        // delay.
        LaunchedEffect(entry.key, isExhausted, isDpadModeState.value) {
            if (shelf == null && !isExhausted) {
                // Short wait in D-pad mode so fast scrolling does not trigger a load for every row
                if (isDpadModeState.value) delay(if (TvUiUtils.isRapidKeyRepeatActive()) 220L else 120L)
                // Outside D-pad mode the load is requested at once. In D-pad mode it waits 220 ms
                // during rapid key repeat, otherwise 120 ms. If the item leaves composition first,
                // the effect is cancelled and no request is made.
                onEnsureCatalogLoaded(entry)
            }
        }
        HomeCatalogShelfItem(
            entry = entry,
            shelf = shelf,
            exhausted = isExhausted,
            favorites = favorites,
            effectiveFavoriteIds = effectiveFavoriteIds,
            onPlay = onPlay,
            onOpenMovie = onOpenMovie,
            onOpenSeries = onOpenSeries,
            onLoadMoreCatalog = onLoadMoreCatalog,
            onToggleFavoriteMovie = onToggleFavoriteMovie,
            onOpenCatalogExplore = onOpenCatalogExplore,
        )
    }
}

/**
 * One catalog shelf of the Home list. With items it shows the header, whose "Ver todos" opens the
 * shelf in Explore under its key, and the carousel, which pages on when the catalog supports skip.
 * While the shelf loads, placeholder cards stand in; an exhausted catalog without items shows
 * nothing. Focus resting on a placeholder moves to the row's card once the items arrive.
 */
@Composable
internal fun HomeCatalogShelfItem(
    entry: NormalizedCatalogEntry,
    shelf: CategoryCarouselItem?,
    exhausted: Boolean,
    favorites: List<FavoriteItem>,
    effectiveFavoriteIds: Set<String>,
    onPlay: (url: String, title: String, type: ContentType) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onLoadMoreCatalog: (NormalizedCatalogEntry) -> Unit,
    onToggleFavoriteMovie: (MovieItem) -> Unit,
    onOpenCatalogExplore: (catalogKey: String, catalogTitle: String) -> Unit,
) {
    val isDpadMode = rememberDpadModeState()
    // Keyed by entry.key, so a different entry starts with the flag false.
    val restoreFocusOnLoad = remember(entry.key) { mutableStateOf(false) }
    // Only the exact type string "series" selects the series list; every other type is treated as
    // movies.
    val isSeries = entry.type == "series"
    // Only the list that matches the type counts. A series entry with movies but no series has no
    // items.
    val hasItems = shelf != null && (if (isSeries) shelf.series.isNotEmpty() else shelf.movies.isNotEmpty())
    // While no shelf is loaded, the header uses the repository's formatted title for the entry.
    val title = shelf?.title ?: StreamingCatalogRepository.formatShelfTitle(entry)
    // Without skip support the carousels get a null callback and do not page further.
    val onLoadMore: (() -> Unit)? = if (entry.supportsSkip) ({ onLoadMoreCatalog(entry) }) else null
    when {
        shelf != null && hasItems -> Column(Modifier.fillMaxWidth()) {
            // In this branch the shelf is non-null, so the title passed to Explore is always the
            // shelf's own title.
            SectionHeaderWithAction(title, "Ver todos", { onOpenCatalogExplore(entry.key, title) })
            Spacer(Modifier.height(if (isDpadMode.value) 6.dp else 3.dp))
            if (isSeries) {
                // Each carousel gets the current restore flag and a callback that clears it, so
                // focus moves from the placeholder at most once per load.
                SeriesHorizontalCarousel(
                    shelf.series, onLoadMore, onOpenSeries, restoreFocusOnLoad.value, { restoreFocusOnLoad.value = false },
                )
            } else {
                MoviesHorizontalCarousel(
                    shelf.movies, favorites, onPlay, onOpenMovie, onLoadMore, onToggleFavoriteMovie, effectiveFavoriteIds,
                    restoreFocusOnLoad.value, { restoreFocusOnLoad.value = false },
                )
            }
        }
        // An exhausted catalog whose shelf is missing or has no items of its type draws nothing at
        // all.
        exhausted -> Unit
        else -> Column(Modifier.fillMaxWidth()) {
            SectionHeader(title)
            Spacer(Modifier.height(if (isDpadMode.value) 6.dp else 3.dp))
            // One list state is shared by the slot provider and the placeholder row, so both track
            // the same scroll position.
            val skelListState = rememberLazyListState()
            StremioTvFixedSlotProvider(0f, 16.dp, skelListState) {
                CatalogShelfRow(
                    trailingRowEndPadding = rememberStremioTrailingPadding(false),
                    isCompactPhone = !isDpadMode.value && LocalConfiguration.current.screenWidthDp < 600,
                    skelListState = skelListState,
                    entry = entry,
                    isDpadModeState = isDpadMode,
                    restoreFocusOnLoadState = restoreFocusOnLoad,
                    hasShelfData = false,
                )
            }
        }
    }
}

/** Key of a catalog entry in a list of entries. */
internal fun catalogEntryKey(entry: NormalizedCatalogEntry): Any = entry.key
