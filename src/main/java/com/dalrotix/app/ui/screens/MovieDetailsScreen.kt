/*
 * Shows one movie and starts its playback, keeping the displayed movie in currentMovie, which is
 * handed to loadMovieDetails together with the onLoadDetails callback. Any change to the shown id,
 * name or year asks DetailsViewModel for sources again. Its streamsUiState flows into
 * StreamsSection, which calls back to switch provider tab or pick a source. Picking a source
 * passes the other visible sources along as fallbacks when onPlayWithFallbacks is given.
 * lastWatchedLabel turns a saved position and length into the resume text.
 */
package com.dalrotix.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.ui.components.StreamsSection
import com.dalrotix.app.ui.navigation.NavDestinations
import com.dalrotix.app.ui.theme.OrangePrimary
import com.dalrotix.app.ui.viewmodel.DetailsViewModel

/**
 * Details of one movie: artwork, metadata, where the user stopped, favourite toggle, play, and the
 * list of playable sources by provider (DetailsViewModel through StreamsSection). [onLoadDetails]
 * fills in the metadata the card lacked; [onPlayWithFallbacks] gets a chosen source with the other
 * sources of its tab as fallbacks; the play button goes through [onNavigateToPlayer] as a player
 * route when it is given, else through [onPlay].
 */
@Composable
fun MovieDetailsScreen(
    movie: MovieItem,
    isFavorite: Boolean,
    history: HistoryItem? = null,
    onDismiss: () -> Unit,
    onToggleFavorite: (MovieItem) -> Unit,
    onPlay: (String, String, ContentType, Boolean) -> Unit,
    onPlayWithFallbacks: ((String, String, ContentType, Boolean, List<String>, List<String>) -> Unit)? = null,
    onNavigateToPlayer: ((String) -> Unit)? = null,
    onLoadDetails: ((MovieItem, (MovieItem) -> Unit) -> Unit)? = null,
) {
    val context = LocalContext.current
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so its streams
    // state outlives recomposition of this screen.
    val detailsViewModel: DetailsViewModel = viewModel()
    // Keyed on movie.id: passing another movie resets both the shown copy and the loading flag
    // instead of keeping the old movie's details.
    val currentMovie = remember(movie.id) { mutableStateOf(movie) }
    val isLoadingDetails = remember(movie.id) { mutableStateOf(false) }
    // collectAsState recomposes the screen on every new streams state, including tab switches.
    val streamsState by detailsViewModel.streamsUiState.collectAsState()
    BackHandler(onBack = onDismiss)

    // loadMovieDetails gets the optional callback together with the loading flag and the
    // shown-movie state. The effect restarts only when the id changes.
    LaunchedEffect(movie.id) {
        loadMovieDetails(onLoadDetails, isLoadingDetails, currentMovie)
    }
    val shown = currentMovie.value
    // Sources are looked up again when the details bring a better title or year.
    LaunchedEffect(shown.id, shown.name, shown.year) {
        // imdbId is given only for ids with the tt prefix, and directFallbackUrl is null when the
        // card has a blank stream URL. tmdbId is taken from the same id string through
        // TmdbApiClient.
        detailsViewModel.loadStreamsForMedia(
            context = context,
            imdbId = shown.id.takeIf { it.startsWith("tt") },
            tmdbId = TmdbApiClient.extractTmdbIdFromString(shown.id),
            title = shown.name,
            year = shown.year,
            isSeries = false,
            directFallbackUrl = shown.streamUrl.takeIf { it.isNotBlank() },
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0B0D14))
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            IconButton(onClick = onDismiss) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Voltar", tint = Color.White)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                // The backdrop is used when there is no poster.
                CachedCoilPoster(
                    shown.posterUrl ?: shown.backdropUrl,
                    shown.name,
                    false,
                    Modifier.width(160.dp).height(240.dp),
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(shown.name, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                    // Nulls and blank parts are dropped before joining: year "2021", rating 7.5,
                    // no duration and a blank genre give "2021 • ★ 7.5".
                    val meta = listOfNotNull(
                        shown.year,
                        shown.rating?.let { "★ $it" },
                        shown.duration,
                        shown.genre,
                    ).filter { it.isNotBlank() }.joinToString(" • ")
                    // With nothing left, the line is left out rather than shown empty.
                    if (meta.isNotEmpty()) Text(meta, color = Color(0xFF94A3B8), fontSize = 14.sp)
                    if (isLoadingDetails.value) Text("Carregando detalhes...", color = Color.Gray, fontSize = 12.sp)
                    shown.description?.takeIf { it.isNotBlank() }?.let {
                        Text(it, color = Color(0xFFE2E8F0), fontSize = 14.sp)
                    }
                    shown.director?.takeIf { it.isNotBlank() }?.let {
                        Text("Direção: $it", color = Color(0xFF94A3B8), fontSize = 13.sp)
                    }
                    shown.cast?.takeIf { it.isNotBlank() }?.let {
                        Text("Elenco: $it", color = Color(0xFF94A3B8), fontSize = 13.sp, maxLines = 2)
                    }
                    // A saved position of zero counts as not started, so no resume line is shown.
                    history?.takeIf { it.playbackPosition > 0 }?.let {
                        Text(
                            lastWatchedLabel(it.playbackPosition, it.duration),
                            color = OrangePrimary,
                            fontSize = 13.sp,
                        )
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Button(
                    onClick = {
                        val navigate = onNavigateToPlayer
                        if (navigate != null) {
                            // When a navigation callback is given it takes precedence over onPlay,
                            // and the route carries only the stream URL.
                            navigate(NavDestinations.buildPlayerRoute(shown.streamUrl))
                        } else {
                            onPlay(shown.streamUrl, shown.name, ContentType.MOVIE, false)
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary),
                ) {
                    Icon(Icons.Default.PlayArrow, contentDescription = null)
                    Spacer(Modifier.width(6.dp))
                    // This uses the same positive-position test as the resume line above.
                    Text(if (history != null && history.playbackPosition > 0) "Continuar" else "Assistir")
                }
                // Passes the shown copy, which includes any details loaded after opening.
                OutlinedButton(onClick = { onToggleFavorite(shown) }) {
                    Icon(
                        if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                        contentDescription = null,
                        tint = if (isFavorite) Color.Red else Color.White,
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(if (isFavorite) "Remover dos favoritos" else "Favoritar", color = Color.White)
                }
            }
            // StreamsSection gets the collected state and reports tab and source choices back.
            // longPress is passed through unchanged to the player callbacks.
            StreamsSection(
                state = streamsState,
                onSelectTab = { tab -> detailsViewModel.selectProviderTab(tab.id) },
                onStreamClick = { item, longPress ->
                    // The other sources of the shown tab follow the chosen one as fallbacks.
                    val others = streamsState.visibleStreams.filter { it.streamUrl != item.streamUrl }
                    val play = onPlayWithFallbacks
                    if (play != null) {
                        // Filtering by URL also drops duplicates of the chosen source. The URL and
                        // provider-name lists are built from the same list, so index i in each
                        // refers to one source. For example, visible A, B and C with B chosen give
                        // fallbacks [A, C].
                        play(item.streamUrl, shown.name, ContentType.MOVIE, longPress, others.map { it.streamUrl }, others.map { it.providerName })
                    } else {
                        // Without the fallback callback, only the chosen source is played.
                        onPlay(item.streamUrl, shown.name, ContentType.MOVIE, longPress)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/** "Parou em 12:34 de 1:45:00", or the position alone when the length is unknown. */
internal fun lastWatchedLabel(positionMs: Long, durationMs: Long): String {
    // Integer division drops the milliseconds: 754000 ms gives 754 s, that is 0 h, 12 min and 34
    // s, shown as "12:34".
    fun clock(ms: Long): String {
        val total = ms / 1000
        val h = total / 3600
        val m = (total % 3600) / 60
        val s = total % 60
        // Hours appear only when non-zero: 6300000 ms is 6300 s, giving 1 h 45 min 0 s and
        // "1:45:00".
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
    }
    // A duration of zero or less counts as unknown and leaves out the "de ..." part.
    return if (durationMs > 0) "Parou em ${clock(positionMs)} de ${clock(durationMs)}" else "Parou em ${clock(positionMs)}"
}
