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
import com.dalrotix.app.ui.AppNavTab
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate

internal class PopularMoviesRowItem(
    private val popularMoviesRowIndex: Int,
    private val onNavigate: (AppNavTab) -> Unit,
    private val popularMovies: List<MovieItem>,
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
            rowIndex = popularMoviesRowIndex,
            title = "Filmes populares",
            placeholderHeight = 248.dp,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The action lambda is remembered with onNavigate as its key. The header therefore
                // gets the same instance across recompositions, and a new one only when a
                // different onNavigate arrives.
                SectionHeaderWithAction(
                    "Filmes populares",
                    "Ver todos",
                    remember(onNavigate) { { onNavigate(AppNavTab.MOVIES) } })
                // Reading isDpadMode.value here subscribes this composition to the state. Toggling
                // the mode recomposes the row, and the gap switches between 6 dp in D-pad mode and
                // 3 dp otherwise.
                Spacer(Modifier.height(if (isDpadMode.value) 6.dp else 3.dp))
                MoviesHorizontalCarousel(
                    popularMovies,
                    favorites,
                    onPlay,
                    onOpenMovie,
                    null,
                    onToggleFavoriteMovie,
                    effectiveFavoriteIds,
                    false,
                    null
                )
            }
        }
    }
}
