package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate

// Rows of the Movies tab (MoviesListContent): hero, search bar, TMDB genre rows and local rows.

/** The hero banners of the Movies tab; a banner opens its movie. */
@Composable
internal fun MovieHeroBanner(
    onPlay: (String, String, ContentType) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    heroFocusRequester: FocusRequester,
    heroItems: State<List<HeroBannerItem>>,
) {
    HeroBannerCarousel(
        items = heroItems.value,
        isLoading = false,
        onPlay = onPlay,
        onOpenSeries = remember { { _: SeriesItem -> } },
        onOpenMovie = onOpenMovie,
        focusRequester = heroFocusRequester,
    )
}

/** The "Buscar filmes" bar of the mobile layout; a tap opens the search screen. */
@Composable
internal fun MovieSearchBar(onTriggerSearch: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF10131D))
            .clickable(onClick = onTriggerSearch)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Search, contentDescription = null, tint = Color(0xFF94A3B8))
        Spacer(Modifier.width(8.dp))
        Text("Buscar filmes", color = Color(0xFF94A3B8), fontSize = 14.sp)
    }
}

/**
 * One TMDB genre row: asks for its genre when it comes into view, shows the movies loaded so far
 * and asks for the next page near the row's end; "Ver tudo" opens the genre's grid. A genre that
 * loaded nothing shows no row.
 */
@Composable
internal fun TmdbGenreRow(
    genre: TmdbGenre,
    index: Int,
    baseIndex: Int,
    tmdbMoviesByGenre: Map<Int, List<MovieItem>>,
    loadingGenres: Map<Int, Boolean>,
    favorites: List<FavoriteItem>,
    favoriteIds: Set<String>,
    onEnsureGenreLoaded: (Int, String) -> Unit,
    onLoadMoreGenre: (Int, String) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    onToggleFavorite: (MovieItem) -> Unit,
    selectedCategoryDetail: MutableState<SelectedMovieCategory?>,
) {
    TvOnDemandVerticalCarouselGate(rowIndex = baseIndex + index, title = genre.name) {
        LaunchedEffect(genre.id) { onEnsureGenreLoaded(genre.id, genre.name) }
        val movies = tmdbMoviesByGenre[genre.id].orEmpty()
        val isLoading = loadingGenres[genre.id] == true
        Column(modifier = Modifier.fillMaxWidth()) {
            if (movies.isEmpty()) {
                if (isLoading) {
                    CategoryCarouselHeader(genre.name, onSeeAll = {})
                    CarouselCardSkeleton(false, Modifier.padding(horizontal = 16.dp))
                }
                return@Column
            }
            CategoryCarouselHeader(
                title = genre.name,
                onSeeAll = { selectedCategoryDetail.value = SelectedMovieCategory(genre.id, genre.name) },
            )
            Spacer(Modifier.height(4.dp))
            MoviesHorizontalCarousel(
                movies = movies,
                favorites = favorites,
                // TMDB cards carry no stream of their own: a card opens the movie's details.
                onPlay = { _, _, _ -> },
                onOpenMovie = onOpenMovie,
                onLoadMore = { onLoadMoreGenre(genre.id, genre.name) },
                onToggleFavoriteMovie = onToggleFavorite,
                favoriteIds = favoriteIds,
            )
        }
    }
}

/** One row of the user's own movies grouped by category; "Ver tudo" opens the category's grid. */
@Composable
internal fun LocalMovieCategoryRow(
    localIndex: Int,
    catIdx: Int,
    categoryName: String,
    movies: List<MovieItem>,
    favorites: List<FavoriteItem>,
    onPlay: (String, String, ContentType) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    onToggleFavorite: (MovieItem) -> Unit,
    favoriteIds: Set<String>,
    selectedCategoryDetail: MutableState<SelectedMovieCategory?>,
) {
    if (movies.isEmpty()) return
    TvOnDemandVerticalCarouselGate(rowIndex = localIndex, title = categoryName) {
        Column(modifier = Modifier.fillMaxWidth()) {
            CategoryCarouselHeader(
                title = categoryName,
                onSeeAll = { selectedCategoryDetail.value = SelectedMovieCategory(null, categoryName) },
            )
            Spacer(Modifier.height(4.dp))
            MoviesHorizontalCarousel(
                movies = movies,
                favorites = favorites,
                onPlay = onPlay,
                onOpenMovie = onOpenMovie,
                onToggleFavoriteMovie = onToggleFavorite,
                favoriteIds = favoriteIds,
            )
        }
    }
}
