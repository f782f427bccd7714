/*
 * Renders one movie cell of a search results grid by index as a poster card. It cleans the title
 * and uses the backdrop when there is no poster URL. Clicking the card opens the movie's details.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.MovieItem

internal class GlobalSearchMovieCard(
    private val items: List<MovieItem>,
    private val firstSectionIsMovies: Boolean,
    private val gridColumns: Int,
    private val firstResultRequester: FocusRequester,
    private val firstRowUpRequester: FocusRequester,
    private val onOpenMovieDetails: (MovieItem) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val item = items[index]
        val cleanTitle = cleanM3uTitle(item.name)
        val posterUrl = item.posterUrl ?: item.backdropUrl
        val isMovieFirstItem = firstSectionIsMovies && index == 0
        val firstItemRequester = if (isMovieFirstItem) firstResultRequester else null
        // When movies lead the results, the first gridColumns cells carry the row-up requester,
        // and only index 0 carries firstResultRequester. For example, with 5 columns, indices 0 to
        // 4 link upward.
        val rowUpRequester = if (firstSectionIsMovies && index < gridColumns) firstRowUpRequester else null
        SearchPosterCard(
            title = cleanTitle,
            posterUrl = posterUrl,
            year = item.year,
            rating = item.rating,
            isSeries = false,
            focusRequester = firstItemRequester,
            rowUpRequester = rowUpRequester,
            onClick = { onOpenMovieDetails(item) }
        )
    }
}
