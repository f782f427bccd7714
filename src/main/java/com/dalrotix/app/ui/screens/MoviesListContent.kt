/*
 * Renders the movies screen as one lazy vertical list placed inside a parent column: a hero banner
 * first, a search bar only outside TV mode, one row per TMDB genre, then one row per local
 * category. All state and callbacks arrive through the constructor, and the list is drawn by
 * calling the instance as a composable. Each genre row and local row is given its absolute
 * position in the list, computed from how many items come before it. Those rows also share the
 * favorites, the favorite IDs and the selected-category state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.util.tvVerticalViewport

internal class MoviesListContent(
    private val columnScope: ColumnScope,
    private val trailingBottomPadding: Dp,
    private val moviesListState: LazyListState,
    private val isTvMode: MutableState<Boolean>,
    private val onPlay: (String, String, ContentType) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val heroFocusRequester: FocusRequester,
    private val movieHeroItems: State<List<HeroBannerItem>>,
    private val onTriggerSearch: () -> Unit,
    private val effectiveGenres: State<List<TmdbGenre>>,
    private val tmdbMoviesByGenre: Map<Int, List<MovieItem>>,
    private val loadingGenres: Map<Int, Boolean>,
    private val favorites: List<FavoriteItem>,
    private val favoriteIds: Set<String>,
    private val onEnsureGenreLoaded: (Int, String) -> Unit,
    private val onLoadMoreGenre: (Int, String) -> Unit,
    private val onToggleFavorite: (MovieItem) -> Unit,
    private val selectedCategoryDetail: MutableState<SelectedMovieCategory?>,
    private val localCategoriesMap: State<Map<String, List<MovieItem>>>
) {
    @Composable
    operator fun invoke() {
    // Movies list
    // ── Movies TMDB Hero Banners + Search + Genre Rows ──
    val moviesListModifier = with(columnScope) { Modifier.fillMaxWidth().weight(1f) }
        .tvVerticalViewport()
    val moviesListRef = moviesListState
    // Arrangement.spacedBy puts this gap only between neighbouring items, so rows sit 12 dp apart
    // in TV mode and 10 dp apart otherwise, with no gap above the hero.
    val moviesListRowSpacing = if (isTvMode.value) 12.dp else 10.dp
    // weight(1f), taken from the parent ColumnScope, makes the list fill the height its siblings
    // leave. The bottom padding lets the last row scroll up past the trailingBottomPadding inset.
    LazyColumn(
        modifier = moviesListModifier,
        state = moviesListRef,
        contentPadding = PaddingValues(top = 0.dp, bottom = trailingBottomPadding),
        verticalArrangement = Arrangement.spacedBy(moviesListRowSpacing)
    ) {
        // ── Movies Hero Banner (index 0) ──
        item(key = "movie_hero_banner") {
            // The banner is always the first item, so it sits at index 0 in both modes.
            MovieHeroBanner(
                onPlay = onPlay,
                onOpenMovie = onOpenMovie,
                heroFocusRequester = heroFocusRequester,
                heroItems = movieHeroItems
            )
        }

        // ── Movies Search Bar (index 1) ──
        if (!isTvMode.value) {
            // The fixed key keeps this item's identity stable when TV mode toggles and the items
            // after it shift by one.
            item(key = "movie_search_bar") {
                MovieSearchBar(
                    onTriggerSearch = onTriggerSearch
                )
            }
        }

        // Genre rows below — indices start after search bar
        // No Mobile: 1 (Hero) + 1 (Search) = started at 2
        // No TV: 1 (Hero) = started at 1
        val baseIndex = if (!isTvMode.value) 2 else 1
        
        // ── TMDB Genre Rows ──
        itemsIndexed(
            items = effectiveGenres.value,
            key = { _, genre -> "tmdb_movie_genre_${genre.id}" }
        ) { idx, genre ->
            TmdbGenreRow(
                genre = genre,
                index = idx,
                baseIndex = baseIndex,
                tmdbMoviesByGenre = tmdbMoviesByGenre,
                loadingGenres = loadingGenres,
                favorites = favorites,
                favoriteIds = favoriteIds,
                onEnsureGenreLoaded = onEnsureGenreLoaded,
                onLoadMoreGenre = onLoadMoreGenre,
                onOpenMovie = onOpenMovie,
                onToggleFavorite = onToggleFavorite,
                selectedCategoryDetail = selectedCategoryDetail
            )
        }

        // ── Local / IPTV Category Rows (after the genre rows) ──
        val localBaseIndex = baseIndex + effectiveGenres.value.size
        // Rows follow the map's iteration order, and map keys are unique, so each item key built
        // here is distinct. For example, on mobile with 5 genres, localBaseIndex is 2 + 5 = 7, so
        // the third category (catIdx 2) gets localIndex 9.
        localCategoriesMap.value.entries.forEachIndexed { catIdx, (categoryName, movies) ->
            item(key = "local_movie_cat_$categoryName") {
                // Receives both its absolute list position and its position among the local rows
                // alone.
                LocalMovieCategoryRow(
                    localIndex = localBaseIndex + catIdx,
                    catIdx = catIdx,
                    categoryName = categoryName,
                    movies = movies,
                    favorites = favorites,
                    onPlay = onPlay,
                    onOpenMovie = onOpenMovie,
                    onToggleFavorite = onToggleFavorite,
                    favoriteIds = favoriteIds,
                    selectedCategoryDetail = selectedCategoryDetail
                )
            }
        }
    }
    }
}
