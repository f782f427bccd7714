package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composable
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

/**
 * Descripción: Alias público para DetailsScreen que enruta a MovieDetailsScreen con navegación y reproducción.
 * Entradas: parámetros de detalle de película y callbacks
 * Salidas: Composable de detalles
 */
@Composable
fun DetailsScreen(
    movie: MovieItem,
    isFavorite: Boolean,
    history: HistoryItem? = null,
    onBack: () -> Unit,
    onToggleFavorite: (MovieItem) -> Unit,
    onPlay: (String, String, ContentType, Boolean) -> Unit,
    onNavigateToPlayer: ((String) -> Unit)? = null,
    onLoadDetails: ((MovieItem, (MovieItem) -> Unit) -> Unit)? = null
) = MovieDetailsScreen(
    movie = movie,
    isFavorite = isFavorite,
    history = history,
    onDismiss = onBack,
    onToggleFavorite = onToggleFavorite,
    onPlay = onPlay,
    onNavigateToPlayer = onNavigateToPlayer,
    onLoadDetails = onLoadDetails
)

/**
 * Descripción: Alias público para DetailsScreen que enruta a SeriesDetailView con navegación y reproducción.
 * Entradas: parámetros de detalle de serie y callbacks
 * Salidas: Composable de detalles
 */
@Composable
fun DetailsScreen(
    series: SeriesItem,
    isFavorite: Boolean = false,
    onToggleFavorite: (() -> Unit)? = null,
    history: List<HistoryItem>,
    onPlayEpisode: (SeriesItem, EpisodeItem) -> Unit,
    onBack: () -> Unit
) = SeriesDetailView(
    series = series,
    isFavorite = isFavorite,
    onToggleFavorite = onToggleFavorite,
    history = history,
    onPlayEpisode = onPlayEpisode,
    onBack = onBack
)
