package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.ui.AppNavTab

private fun LazyListScope.trendingMoviesSection(
    onNavigate: (AppNavTab) -> Unit,
    trendingMovies: List<MovieItem>,
    favorites: List<FavoriteItem>,
    onPlay: (url: String, title: String, type: ContentType) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    onToggleFavoriteMovie: (MovieItem) -> Unit,
    effectiveFavoriteIds: Set<String>,
    isDpadModeState: MutableState<Boolean>,
) {
    // A single item with no key holds the whole row, including header and carousel.
    item {
        // Arguments are passed by position and must keep TrendingMoviesRowContent's parameter
        // order.
        TrendingMoviesRowContent(
            onNavigate, trendingMovies, favorites, onPlay, onOpenMovie, onToggleFavoriteMovie, effectiveFavoriteIds,
            isDpadModeState,
        )
    }
}

/** Header and carousel of the trending movies row. */
@Composable
internal fun TrendingMoviesRowContent(
    onNavigate: (AppNavTab) -> Unit,
    trendingMovies: List<MovieItem>,
    favorites: List<FavoriteItem>,
    onPlay: (url: String, title: String, type: ContentType) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    onToggleFavoriteMovie: (MovieItem) -> Unit,
    effectiveFavoriteIds: Set<String>,
    isDpadModeState: MutableState<Boolean>,
) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            SectionHeaderWithAction(
                title = "Filmes em Alta",
                actionLabel = "Ver todos",
                onAction = { onNavigate(AppNavTab.MOVIES) },
            )
            // The gap is 6 dp in D-pad mode and 3 dp otherwise, the same spacing the catalog
            // shelves use.
            Spacer(Modifier.height(if (isDpadModeState.value) 6.dp else 3.dp))
            // The favorite marks come from effectiveFavoriteIds, passed as favoriteIds, alongside
            // the full favorites list.
            MoviesHorizontalCarousel(
                movies = trendingMovies,
                favorites = favorites,
                onPlay = onPlay,
                onOpenMovie = onOpenMovie,
                onToggleFavoriteMovie = onToggleFavoriteMovie,
                favoriteIds = effectiveFavoriteIds,
            )
        }
}
