/*
 * Composes one category row for a lazy list: a gate keyed by row index wraps a header that opens
 * the full category, placed above a horizontal carousel of its movies. All data and callbacks come
 * in through the constructor.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate

/**
 * Favorites and the play, open and toggle callbacks pass unchanged to the carousel;
 * selectedCategoryDetail is shared state that the header writes.
 */
internal class CategoryCarouselItem(
    private val localBaseIndex: Int,
    private val localIdx: Int,
    private val catName: String,
    private val catMovies: List<MovieItem>,
    private val favorites: List<FavoriteItem>,
    private val onPlay: (String, String, ContentType) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onToggleFavorite: (MovieItem) -> Unit,
    private val favoriteIds: Set<String>,
    private val selectedCategoryDetail: MutableState<SelectedMovieCategory?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The row index is the base offset plus the local position, so localBaseIndex 4 and
        // localIdx 2 give row 6.
        TvOnDemandVerticalCarouselGate(
            rowIndex = localBaseIndex + localIdx,
            title = catName,
            placeholderHeight = 252.dp,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Opens the detail view for this category
                val openAll = remember(catName) { { selectedCategoryDetail.value = SelectedMovieCategory(null, catName) } }
                // openAll is rebuilt only when catName changes, and it sets the shared selection
                // to this category.
                CategoryCarouselHeader(catName, openAll)
                Spacer(Modifier.height(6.dp))
                // Only the first 30 movies are shown: 45 movies give items 0 to 29, and 12 give
                // all 12.
                MoviesHorizontalCarousel(
                    movies = catMovies.take(30),
                    favorites = favorites,
                    onPlay = onPlay,
                    onOpenMovie = onOpenMovie,
                    onToggleFavoriteMovie = onToggleFavorite,
                    favoriteIds = favoriteIds,
                )
            }
        }
    }
}
