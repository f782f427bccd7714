/*
 * Renders the movies tab as either one category's detail view or the scrolling home list,
 * depending on whether a category is selected. While a category is selected it shows
 * MovieCategoryDetailScreen and returns early. Otherwise it derives the genre list, hero banner
 * items and random local categories, and passes them as State objects to MoviesListContent
 * together with the shared listState. The caller is told when the detail view opens or closes, and
 * is told it is closed when the screen leaves composition.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.util.LocalTvContentFocusRegistry
import com.dalrotix.app.util.StremioTvFixedSlotProvider
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.rememberStremioTrailingPadding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun MoviesScreen(
    movies: List<MovieItem>,
    heroMovies: List<MovieItem> = emptyList(),
    genres: List<TmdbGenre> = TmdbApiClient.DEFAULT_MOVIE_GENRES,
    moviesByGenre: Map<Int, List<MovieItem>> = emptyMap(),
    genreLoading: Map<Int, Boolean> = emptyMap(),
    onEnsureGenreLoaded: (Int, String) -> Unit = { _, _ -> },
    onLoadMoreGenre: (Int, String) -> Unit = { _, _ -> },
    onPlay: (String, String, ContentType) -> Unit,
    onMovieClick: (MovieItem) -> Unit = {},
    onToggleFavorite: (MovieItem) -> Unit,
    favorites: List<FavoriteItem> = emptyList(),
    favoriteIds: Set<String> = emptySet(),
    onBrowseCatalogClick: () -> Unit = {},
    onMoreClick: (() -> Unit)? = null,
    onCategoryDetailVisibilityChanged: ((Boolean) -> Unit)? = null,
    listState: LazyListState = rememberLazyListState(),
) {
    // The State object itself is kept so MoviesListContent can set the selection; the delegate
    // below reads and clears it here.
    val selectedCategoryDetailState = remember { mutableStateOf<SelectedMovieCategory?>(null) }
    var selectedCategoryDetail by selectedCategoryDetailState
    var heroFocusRequested by remember { mutableStateOf(false) }
    // Keyed on the boolean, so the callback fires on first composition and on each open/close
    // transition, not when one category replaces another.
    LaunchedEffect(selectedCategoryDetail != null) {
        onCategoryDetailVisibilityChanged?.invoke(selectedCategoryDetail != null)
    }
    // Reports the detail as hidden on disposal, so the caller is not left flagged open if the
    // screen leaves composition while a detail is showing.
    DisposableEffect(Unit) {
        onDispose { onCategoryDetailVisibilityChanged?.invoke(false) }
    }
    // The key is a structural copy, so the producer restarts only when the list contents change,
    // not on every recomposition. An empty list yields an empty map.
    val localCategoriesState = produceState(initialValue = emptyMap<String, List<MovieItem>>(), key1 = movies.toList()) {
        if (movies.isEmpty()) {
            value = emptyMap()
            return@produceState
        }
        val snapshot = movies.toList()
        // The map is built on Dispatchers.Default from a fixed snapshot, keeping the shuffling off
        // the main thread.
        value = withContext(Dispatchers.Default) {
            buildMap<String, List<MovieItem>> {
                // Each entry is an independent shuffle capped at 40. With 10 movies, the 7-day
                // entry exists (10 > 6) and the 30-day entry does not, the drop(5) entry holds 5
                // movies, and the drop(10) entry is empty.
                if (snapshot.size > 6) {
                    put("New movies added - Last 7 days", snapshot.shuffled().take(40))
                }
                if (snapshot.size > 12) {
                    put("New movies added - Last 30 days", snapshot.shuffled().take(40))
                }
                put("Action - Adventure - Animated", snapshot.shuffled().take(40))
                put("Science Fiction - Action", snapshot.shuffled().drop(5).take(40))
                put("New movies added - Last Year", snapshot.shuffled().drop(10).take(40))
            }
        }
    }

    // Verilen türler boşsa varsayılan film türleri kullanılır.
    val tmdbGenresState = remember(genres) {
        // Recreated only when genres changes; MoviesListContent reads it as State.
        derivedStateOf {
            if (genres.isNotEmpty()) genres.toList() else TmdbApiClient.DEFAULT_MOVIE_GENRES
        }
    }
    // At most 8 banners, skipping movies with neither a backdrop nor a poster. The image is the
    // non-blank backdrop, else the poster, else an empty string. With year "2020" and rating 7.5,
    // the subtitle is "FILME • 2020 • ★ 7.5 • TMDb"; a null year or rating is left out.
    val heroBannerItemsState = remember(heroMovies, moviesByGenre) {
        derivedStateOf {
            // Öne çıkan filmler yoksa ilk türün filmleri kullanılır.
            val source = if (heroMovies.isNotEmpty()) {
                heroMovies
            } else {
                // Falls back to whichever genre list the map yields first; an empty map gives no
                // banners.
                moviesByGenre.values.firstOrNull() ?: emptyList()
            }
            source
                .filter { !it.backdropUrl.isNullOrBlank() || !it.posterUrl.isNullOrBlank() }
                .take(8)
                .map { movie ->
                    HeroBannerItem(
                        "movie_hero_${movie.id}",
                        movie.name,
                        movie.backdropUrl?.takeIf { it.isNotBlank() } ?: movie.posterUrl ?: "",
                        "Destaques TMDb",
                        ContentType.MOVIE,
                        movie.streamUrl,
                        listOfNotNull(
                            "FILME",
                            movie.year,
                            movie.rating?.let { "★ $it" },
                            "TMDb",
                        ).joinToString(" • "),
                        movie.description,
                        movie.year,
                        movieItem = movie,
                    )
                }
        }
    }

    // Created once and passed to MoviesListContent as its hero focus requester.
    val bottomNavRequester = remember { FocusRequester() }
    val currentDetail = selectedCategoryDetail
    if (currentDetail != null) {
        val genreId = currentDetail.genreId
        // Genre categories read from moviesByGenre; local ones are looked up by title and are
        // empty until the local map is built.
        val detailMovies = when {
            genreId != null -> moviesByGenre[genreId].orEmpty()
            else -> localCategoriesState.value[currentDetail.title].orEmpty()
        }
        // The loading flag applies only to genre categories and only when it is explicitly true.
        val detailLoading = genreId != null && genreLoading[genreId] == true
        // Asks the caller to load the genre whenever the genre or title changes; local categories
        // trigger nothing.
        LaunchedEffect(genreId, currentDetail.title) {
            genreId?.let { gid -> onEnsureGenreLoaded(gid, currentDetail.title) }
        }
        MovieCategoryDetailScreen(
            genreId,
            currentDetail.title,
            detailMovies,
            detailLoading,
            favorites,
            favoriteIds,
            if (genreId != null) {
                { onLoadMoreGenre(genreId, currentDetail.title) }
            } else {
                // Local categories get no load-more action because their list is fixed.
                null
            },
            onMoreClick ?: onBrowseCatalogClick,
            onMovieClick,
            onToggleFavorite,
            { selectedCategoryDetail = null },
        )
        // The list content is not composed while a detail is shown.
        return
    }

    val isTvMode by TvUiUtils.isDpadModeActive
    val trailingPadding = rememberStremioTrailingPadding(true)
    val tvContentFocusRegistry = LocalTvContentFocusRegistry.current
    // Only in D-pad mode with a registry present. The flag is set during composition and again
    // after every applied composition.
    if (isTvMode && tvContentFocusRegistry != null) {
        tvContentFocusRegistry.expectTopHero = true
    }
    SideEffect {
        if (isTvMode && tvContentFocusRegistry != null) {
            tvContentFocusRegistry.expectTopHero = true
        }
    }
    // Updated on every recomposition, so MoviesListContent sees the current mode through the same
    // State instance.
    val isTvModeState = remember { mutableStateOf(isTvMode) }
    isTvModeState.value = isTvMode
    Column(modifier = Modifier.fillMaxSize()) {
        StremioTvFixedSlotProvider(0f, 12.dp, listState, true) {
            // MoviesListContent returns a composable lambda, which is invoked immediately inside
            // the slot provider.
            MoviesListContent(
                columnScope = this@Column,
                trailingBottomPadding = trailingPadding,
                moviesListState = listState,
                isTvMode = isTvModeState,
                onPlay = onPlay,
                onOpenMovie = onMovieClick,
                heroFocusRequester = bottomNavRequester,
                movieHeroItems = heroBannerItemsState,
                onTriggerSearch = onMoreClick ?: onBrowseCatalogClick,
                effectiveGenres = tmdbGenresState,
                tmdbMoviesByGenre = moviesByGenre,
                loadingGenres = genreLoading,
                favorites = favorites,
                favoriteIds = favoriteIds,
                onEnsureGenreLoaded = onEnsureGenreLoaded,
                onLoadMoreGenre = onLoadMoreGenre,
                onToggleFavorite = onToggleFavorite,
                selectedCategoryDetail = selectedCategoryDetailState,
                localCategoriesMap = localCategoriesState,
            ).invoke()
        }
    }
}
