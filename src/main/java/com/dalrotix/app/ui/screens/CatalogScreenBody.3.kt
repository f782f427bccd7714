package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.theme.OrangePrimary
import com.dalrotix.app.ui.viewmodel.CatalogUiState
import com.dalrotix.app.ui.viewmodel.CatalogViewModel
import com.dalrotix.app.util.rememberStremioTrailingPadding

class CatalogScreenBody(
    private val uiState: State<CatalogUiState>,
    private val retryButtonRequester: FocusRequester,
    private val viewModel: CatalogViewModel,
    private val searchQuery: State<String>,
    private val firstGridCardRequester: FocusRequester,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Box(Modifier.fillMaxSize().padding(paddingValues)) {
            // Reading uiState.value here makes this body recompose whenever the state changes.
            when (val state = uiState.value) {
                is CatalogUiState.Loading -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            CircularProgressIndicator(color = OrangePrimary)
                            Spacer(Modifier.height(14.dp))
                            Text(
                                "Carregando cat\u00e1logo Stremio...",
                                color = Color.Gray,
                                fontSize = 13.5.sp
                            )
                        }
                    }
                }
                is CatalogUiState.Error -> {
                    Box(
                        Modifier.fillMaxSize().padding(24.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = CardBackground),
                            border = BorderStroke(1.dp, Color(0x33FF6600))
                        ) {
                            CatalogErrorContent(state, retryButtonRequester, viewModel)
                        }
                    }
                }
                is CatalogUiState.Success -> {
                    // Matches the query against item names and genres, case-insensitively
                    val filtered = remember(state.items, searchQuery.value) {
                        // A blank query shows the whole list unchanged, without copying or
                        // filtering.
                        if (searchQuery.value.isBlank()) {
                            state.items
                        } else {
                            // lowercase() is locale-invariant; "  Drama " becomes "drama" and
                            // matches an item with genre "Drama".
                            val query = searchQuery.value.trim().lowercase()
                            // An item with null genres matches only by name.
                            state.items.filter { item ->
                                item.name.lowercase().contains(query) ||
                                    item.genres?.any { it.lowercase().contains(query) } == true
                            }
                        }
                    }
                    // The message differs so an empty search is not mistaken for an empty
                    // catalogue; the query is shown untrimmed, as typed.
                    if (filtered.isEmpty()) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(
                                if (searchQuery.value.isNotBlank()) {
                                    "Nenhum resultado para \"${searchQuery.value}\""
                                } else {
                                    "Nenhum item neste cat\u00e1logo."
                                },
                                color = Color.Gray,
                                fontSize = 14.sp
                            )
                        }
                    } else {
                        // Bottom padding comes from this helper so the last row is not hidden
                        // behind trailing screen content.
                        val trailing = rememberStremioTrailingPadding(true)
                        // Adaptive fits as many columns of at least 130dp as the width allows: at
                        // 600dp, minus 24dp of padding and with 10dp gaps, (576 + 10) / 140 gives
                        // 4 columns.
                        LazyVerticalGrid(
                            columns = GridCells.Adaptive(130.dp),
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, trailing),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // Keys come from item ids, so two items with the same id in the
                            // filtered list make the lazy grid throw on a duplicate key; keys also
                            // keep each card's state attached to its item when the filter changes.
                            items(filtered.size, key = { index -> filtered[index].id }) { index ->
                                StremioPosterCard(
                                    item = filtered[index],
                                    modifier = if (index == 0) {
                                        // Only the first card is attached to this requester, so it
                                        // has no target while the list is empty or that card is
                                        // not composed.
                                        Modifier.focusRequester(firstGridCardRequester)
                                    } else {
                                        Modifier
                                    },
                                    onOpenSeries = onOpenSeries,
                                    onOpenMovie = onOpenMovie
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
