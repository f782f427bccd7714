/*
 * Draws the trending-movies row by placing TrendingMoviesRowContent inside
 * TvOnDemandVerticalCarouselGate. The gate gets the row index, the title "Filmes em Alta" and a
 * 248 dp placeholder height, the same height the popular-movies row uses. Every other constructor
 * value passes through to the content unchanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.ui.AppNavTab
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate

internal class TrendingMoviesRowItem(
    private val trendingRowIndex: Int,
    private val onNavigate: (AppNavTab) -> Unit,
    private val trendingMovies: List<MovieItem>,
    private val favorites: List<FavoriteItem>,
    private val onPlay: (String, String, ContentType) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onToggleFavoriteMovie: (MovieItem) -> Unit,
    private val effectiveFavoriteIds: Set<String>,
    private val isDpadMode: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        TvOnDemandVerticalCarouselGate(
            rowIndex = trendingRowIndex,
            title = "Filmes em Alta",
            placeholderHeight = 248.dp,
        ) {
            // Arguments are positional, so their order must match the parameter order of
            // TrendingMoviesRowContent. trendingRowIndex is the only field not forwarded, because
            // it is used only by the gate.
            TrendingMoviesRowContent(
                onNavigate,
                trendingMovies,
                favorites,
                onPlay,
                onOpenMovie,
                onToggleFavoriteMovie,
                effectiveFavoriteIds,
                isDpadMode
            )
        }
    }
}
