/*
 * Builds the home screen's new releases row as a class whose composable invoke is called from a
 * lazy list item. Inside the gate, a column stacks the header, a spacer sized by D-pad mode, and
 * the movie carousel, which gets the movie list, favorites, callbacks and favorite id set
 * unchanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.ui.AppNavTab
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate

/**
 * New releases row of the home screen list; its header action opens the movies tab.
 */
internal class NewReleasesRow(
    private val newReleasesRowIndex: Int,
    private val onNavigate: (AppNavTab) -> Unit,
    private val newReleases: List<MovieItem>,
    private val favorites: List<com.dalrotix.app.data.model.FavoriteItem>,
    private val onPlay: (String, String, ContentType) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onToggleFavoriteMovie: (MovieItem) -> Unit,
    private val effectiveFavoriteIds: Set<String>,
    private val isDpadModeDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
    ) {
        // The gate gets this row's index, the title and a 248 dp placeholder height, and the
        // column as its content.
        TvOnDemandVerticalCarouselGate(
            rowIndex = newReleasesRowIndex,
            title = "Lançamentos",
            placeholderHeight = 248.dp,
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                // remember keyed on onNavigate keeps the same lambda across recompositions until
                // onNavigate changes, so the header is not handed a fresh callback each time.
                val onViewAll = androidx.compose.runtime.remember(onNavigate) {
                    { onNavigate(AppNavTab.MOVIES) }
                }
                SectionHeaderWithAction("Lançamentos", "Ver todos", onViewAll)
                // Reading the state's value here recomposes the spacer when D-pad mode toggles: 6
                // dp in D-pad mode, 3 dp otherwise.
                Spacer(Modifier.height(if (isDpadModeDelegate.value) 6.dp else 3.dp))
                MoviesHorizontalCarousel(
                    movies = newReleases,
                    favorites = favorites,
                    onPlay = onPlay,
                    onOpenMovie = onOpenMovie,
                    onToggleFavoriteMovie = onToggleFavoriteMovie,
                    favoriteIds = effectiveFavoriteIds,
                )
            }
        }
    }
}
