/*
 * Renders the screen for one series category: a bordered top bar above a body that shows a loading
 * spinner, an empty-category message or a grid of series cards. The three requesters and
 * seriesList go to the top bar, and firstGridCardRequester also goes to the grid content, so both
 * parts work with the same first-card focus target. The body is chosen on each recomposition from
 * seriesList and isLoading alone.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.rememberStremioTrailingPadding

/**
 * Grid state, focus requesters and favorites all come from the caller, so scroll position and
 * focus targets are held outside this composable and are not reset by it.
 */
@Suppress("FunctionName")
@Composable
internal fun SeriesCategoryDetailContent(
    seriesList: List<SeriesItem>,
    isLoading: Boolean,
    gridState: LazyGridState,
    onOpenSearch: () -> Unit,
    firstGridCardRequester: FocusRequester,
    searchButtonRequester: FocusRequester,
    backButtonRequester: FocusRequester,
    onBack: () -> Unit,
    categoryTitle: String,
    favoriteIds: Set<String>,
    favorites: List<FavoriteItem>,
    onToggleFavorite: (SeriesItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Barra superior com borda sutil
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFF10131D),
            border = BorderStroke(0.5.dp, Color.White.copy(alpha = 0.08f)),
        ) {
            // The top bar gets seriesList under the name movies; the call returns a value that the
            // trailing () invokes to emit the bar.
            MovieCategoryDetailTopBar(
                onOpenSearch = onOpenSearch,
                movies = seriesList,
                firstGridCardRequester = firstGridCardRequester,
                searchButtonRequester = searchButtonRequester,
                backButtonRequester = backButtonRequester,
                onBack = onBack,
                categoryTitle = categoryTitle,
            )()
        }

        when {
            // The spinner shows only while nothing is loaded yet; once any series arrive, the grid
            // is shown even if loading continues.
            seriesList.isEmpty() && isLoading -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        color = orangePrimary,
                    )
                }
            }

            // Reached only when loading has finished with no series, so the message names
            // categoryTitle, for example Nenhuma série encontrada em "Drama".
            seriesList.isEmpty() -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Nenhuma série encontrada em \"$categoryTitle\".",
                        color = Color.Gray,
                        fontSize = 14.sp,
                    )
                }
            }

            else -> {
                // Used below as the grid's bottom content padding, so the last row can scroll
                // clear of that space.
                val trailingPadding = rememberStremioTrailingPadding(true)
                // Adaptive columns fit as many 112dp-minimum cells as the width allows: with 400dp
                // width less 24dp padding, 3 columns use 3×112+2×10=356dp, and 4 would need 478dp.
                // weight(1f) gives the grid the height left under the top bar.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(minSize = 112.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(horizontal = 12.dp),
                    state = gridState,
                    contentPadding = PaddingValues(
                        top = 12.dp,
                        bottom = trailingPadding,
                    ),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Arguments are positional, so their order must match gridContent's parameter
                    // list.
                    gridContent(
                        seriesList, isLoading, favoriteIds, favorites, onOpenSeries, firstGridCardRequester,
                        onToggleFavorite,
                    )
                }
            }
        }
    }
}
