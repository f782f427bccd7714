/*
 * Renders one cell of a lazy grid of brand catalog entries, drawing a movie card or a series card
 * depending on the entry's type. The class holds the grid list, the favorite data and the
 * callbacks, and is invoked once per grid index. A card counts as a favorite when its own flag is
 * set, otherwise by lookup in favoriteIds or, if that set is empty, in favorites. Only the card at
 * index 0 is bound to firstGridCardRequester.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

internal class BrandCatalogDetailScreenGridItem(
    private val gridItems: List<BrandGridItem>,
    private val firstGridCardRequester: FocusRequester,
    private val favoriteIds: Set<String>,
    private val favorites: List<FavoriteItem>,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onToggleFavoriteMovie: (MovieItem) -> Unit,
    private val onToggleFavoriteSeries: ((SeriesItem) -> Unit)?,
    private val onOpenSeries: (SeriesItem) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope, index: Int) {
        // The index must lie within gridItems, or the list lookup throws.
        val entry = gridItems[index]
        Box(
            modifier = Modifier
                .padding(horizontal = 4.dp),
        ) {
            when (entry) {
                is BrandGridItem.MovieEntry -> {
                    val movie = entry.movie
                    // Example: with favoriteIds empty and a FavoriteItem whose contentId equals
                    // movie.id, fav is true; once favoriteIds is non-empty, favorites is no longer
                    // consulted.
                    val fav = movie.isFavorite || if (favoriteIds.isNotEmpty()) movie.id in favoriteIds
                    else favorites.any { it.contentId == movie.id }
                    MovieMediaCard(
                        movie = movie,
                        selected = fav,
                        onClick = { onOpenMovie(movie) },
                        onLongClick = { onToggleFavoriteMovie(movie) },
                        modifier = getModifier(index),
                    )
                }

                is BrandGridItem.SeriesEntry -> {
                    val series = entry.series
                    val fav = series.isFavorite || if (favoriteIds.isNotEmpty()) series.id in favoriteIds
                    else favorites.any { it.contentId == series.id }
                    SeriesMediaCard(
                        series = series,
                        highlighted = fav,
                        onClick = { onOpenSeries(series) },
                        onMoreClick = onToggleFavoriteSeries?.let { t -> { t(series) } },
                        modifier = getModifier(index),
                    )
                }
            }

        }
    }

    // The first card in the grid takes the initial focus.
    private fun getModifier(index: Int): Modifier {
        // Other indices get a bare Modifier, so only one card ever holds the requester.
        val mod = if (index == 0) {
            Modifier
                .focusRequester(firstGridCardRequester)
        } else {
            Modifier
        }
        return mod
    }
}
