/*
 * Renders a movie category as a header bar above one of three bodies: a spinner, an empty message
 * or a poster grid, chosen from the list and the loading flag. The caller owns the grid state, the
 * focus requesters and the callbacks, and this code only reads them and forwards clicks. The grid
 * body comes from a private LazyGridScope extension that emits one card per movie, keyed by id,
 * and gives only the first card the shared requester. The header buttons send Down focus to that
 * card only when the list is non-empty, because no card carries the requester otherwise.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.ui.theme.OrangePrimary
import com.dalrotix.app.util.rememberStremioTrailingPadding

/**
 * Body of the movie category screen: header bar, then either a loading
 * indicator, an empty message or the poster grid.
 */
@Composable
internal fun MovieCategoryDetailScreenContent(
    movies: List<MovieItem>,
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
    onOpenMovie: (MovieItem) -> Unit,
    onToggleFavorite: (MovieItem) -> Unit,
) {
    // The status bar padding keeps the header below the system bar. The grid's weight(1f) later
    // lets it take whatever height remains under the header.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFF10131D),
            border = BorderStroke(0.5.dp, Color.White.copy(alpha = 0.08f)),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(
                    onClick = onBack,
                    modifier = Modifier
                        .focusRequester(backButtonRequester)
                        .focusProperties {
                            // When the list is empty, no card holds firstGridCardRequester, so the
                            // override is skipped and default Down navigation applies.
                            if (movies.isNotEmpty()) down = firstGridCardRequester
                        },
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Voltar",
                        tint = OrangePrimary,
                    )
                }
                // weight(1f) lets the title absorb the free width, which pushes the search button
                // to the right edge.
                Text(
                    text = categoryTitle,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    style = MaterialTheme.typography.titleLarge,
                )
                IconButton(
                    onClick = onOpenSearch,
                    modifier = Modifier
                        .focusRequester(searchButtonRequester)
                        .focusProperties {
                            // This follows the same non-empty rule as the back button, so both
                            // header buttons lead Down to the same first card.
                            if (movies.isNotEmpty()) down = firstGridCardRequester
                        },
                ) {
                    Icon(
                        imageVector = Icons.Filled.Search,
                        contentDescription = "Buscar",
                        tint = Color.White,
                    )
                }
            }
        }
        // Cases in order: empty and loading shows the centered spinner, and empty but not loading
        // shows the message. Any non-empty list shows the grid even while loading. For example, 20
        // movies with isLoading true gives 20 cards plus a spinner row.
        if (movies.isEmpty() && isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = OrangePrimary)
            }
        } else if (movies.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "Nenhum filme encontrado em \"$categoryTitle\".",
                    color = Color.Gray,
                    fontSize = 14.sp,
                )
            }
        } else {
            // The returned value is used only as the grid's bottom content padding.
            val trailingPadding = rememberStremioTrailingPadding(true)

            // Adaptive columns fit as many 112dp-minimum cells as the width allows. For example,
            // 376dp of usable width with 10dp spacing gives (376+10)/(112+10) ≈ 3.16, so there are
            // 3 columns.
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
                // This call resolves to the private movie overload below by its parameter types,
                // not to the internal series overload in the same package.
                gridContent(
                    movies,
                    isLoading,
                    favoriteIds,
                    favorites,
                    onOpenMovie,
                    onToggleFavorite,
                    firstGridCardRequester,
                )
            }
        }
    }
}

/**
 * Fills the grid with movie cards and an optional trailing spinner. Index 0 is the only card that
 * gets the requester, which is the target the header buttons use for Down.
 */
private fun LazyGridScope.gridContent(
    movies: List<MovieItem>,
    isLoading: Boolean,
    favoriteIds: Set<String>,
    favorites: List<FavoriteItem>,
    onOpenMovie: (MovieItem) -> Unit,
    onToggleFavorite: (MovieItem) -> Unit,
    firstGridCardRequester: FocusRequester,
) {
    items(
        count = movies.size,
        key = { idx -> movies[idx].id },
    ) { idx ->
        val movie = movies[idx]
        MovieCard(
            title = movie.name,
            posterUrl = movie.posterUrl,
            isFavorite = favoriteIds.contains(movie.id),
            focusRequester = if (idx == 0) firstGridCardRequester else null,
            posterAspectRatio = 9f / 14f,
            onClick = { onOpenMovie(movie) },
            onToggleFavorite = { onToggleFavorite(movie) },
        )
    }
    // While more pages load, a full-width spinner row follows the cards.
    if (isLoading) {
        // maxLineSpan stretches the spinner across the whole row, whatever the column count.
        item(
            span = { GridItemSpan(maxLineSpan) },
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }
    }
}
