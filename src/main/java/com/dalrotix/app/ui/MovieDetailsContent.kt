/*
 * Wraps the movie details screen in a composable object and connects its callbacks to playback,
 * favourites, navigation and on-demand detail loading. A play or navigate request that carries a
 * stream URL goes straight to the supplied lambdas. One without a URL triggers a lookup of a local
 * stream by the movie's name and year on the IO dispatcher. The result is then handled on Main: it
 * plays or navigates, or shows a toast when nothing usable is found. Dismissing works by setting
 * the shared selected-movie state to null.
 */
package com.dalrotix.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.navigation.NavDestinations
import com.dalrotix.app.ui.screens.MovieDetailsScreen
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MovieDetailsContent(
    private val movie: MovieItem,
    private val isFav: Boolean,
    private val hist: HistoryItem?,
    private val playMediaWithFallbacks: (String, String, ContentType, SeriesItem?, EpisodeItem?, List<String>, List<String>) -> Unit,
    private val playMedia: (String, String, ContentType, SeriesItem?, EpisodeItem?) -> Unit,
    private val selectedMovieForDetailsDelegate: MutableState<MovieItem?>,
    private val viewModel: DalroTixViewModel,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val navigateToRoute: (String) -> Unit
) {
    @Composable
    operator fun invoke() {
        // Unkeyed remember keeps one lambda instance across recompositions, which is enough
        // because it only writes to the delegate state.
        val onDismiss = remember {
            {
                selectedMovieForDetailsDelegate.value = null
            }
        }
        // Keyed on both playback lambdas so the cached callback is rebuilt when either changes;
        // the Boolean argument is ignored.
        val onPlayWithFallbacks = remember(playMediaWithFallbacks, playMedia) {
            { url: String, title: String, type: ContentType, _: Boolean, fallbacks: List<String>, labels: List<String> ->
                if (url.isNotBlank()) {
                    // Series and episode are passed as null, so only the URL, title, type,
                    // fallbacks and labels reach the player.
                    playMediaWithFallbacks(url, title, type, null, null, fallbacks, labels)
                } else playResolvedMovie(title, type)
            }
        }

        MovieDetailsScreen(
            movie = movie,
            isFavorite = isFav,
            history = hist,
            onDismiss = onDismiss,
            onToggleFavorite = { viewModel.toggleFavoriteMovie(it) },
            onPlay = { url: String, title: String, type: ContentType, isSeries: Boolean ->
                if (url.isNotBlank()) {
                    playMedia(url, title, type, null, null)
                } else playResolvedMovie(title, type)
            },
            onPlayWithFallbacks = onPlayWithFallbacks,
            onNavigateToPlayer = { rawRoute ->
                // Routes without a stream URL are resolved against the local catalogue first.
                if (NavDestinations.parseStreamUrl(rawRoute.removePrefix("player_screen/")).isNotBlank()) {
                    navigateToRoute(rawRoute)
                } else {
                    // The lookup runs off the main thread, and the result is handled on Main
                    // because navigation and Toast are UI calls.
                    coroutineScope.launch(Dispatchers.IO) {
                        val resolved = viewModel.findLocalMovieStream(movie.name, movie.year)
                        withContext(Dispatchers.Main) {
                            // A match with a blank streamUrl counts as not found.
                            if (resolved != null && resolved.streamUrl.isNotBlank()) {
                                navigateToRoute(NavDestinations.buildPlayerRoute(resolved.streamUrl))
                            } else {
                                android.widget.Toast.makeText(context, "Conteúdo não disponível no seu servidor IPTV", android.widget.Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            },
            onLoadDetails = { movieItem, onLoaded ->
                viewModel.getMovieDetailsOnDemand(movieItem, onLoaded)
            }
        )
    }

    /**
     * Shared fallback for both play callbacks when their URL is blank; the lookup uses the movie's
     * name and year, not the title argument, and no fallback URLs are forwarded.
     */
    private fun playResolvedMovie(title: String, type: ContentType) {
        coroutineScope.launch(Dispatchers.IO) {
            val resolved = viewModel.findLocalMovieStream(movie.name, movie.year)
            withContext(Dispatchers.Main) {
                if (resolved != null && resolved.streamUrl.isNotBlank()) {
                    playMedia(resolved.streamUrl, title, type, null, null)
                } else {
                    Toast.makeText(context, "Conteúdo não disponível no seu servidor IPTV", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
