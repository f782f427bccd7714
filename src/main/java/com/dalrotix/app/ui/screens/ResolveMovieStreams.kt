/*
 * Resolves playable streams for a movie by combining addon results from StreamResolver with the
 * movie's own list URL, and publishes them through Compose state. Partial addon results update the
 * list while resolution runs, and the final resolution then replaces them.
 */
package com.dalrotix.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.util.StreamResolutionState
import com.dalrotix.app.util.StreamResolver
import com.dalrotix.app.util.StreamSource

internal suspend fun resolveMovieStreams(
    context: Context,
    movie: MovieItem,
    isResolvingStreams: MutableState<Boolean>,
    currentMovie: MutableState<MovieItem>,
    availableStreams: MutableState<List<StreamSource>>,
    isNoAddonConfigured: MutableState<Boolean>
) {
    isResolvingStreams.value = true
    // Only a non-blank streamUrl produces this single fixed entry; otherwise the list contributes
    // nothing.
    val iptvStreams = if (currentMovie.value.streamUrl.isNotBlank()) listOf(
        StreamSource(
            id = currentMovie.value.id,
            title = currentMovie.value.name,
            type = "movie",
            streamUrl = currentMovie.value.streamUrl,
            quality = "HD",
            name = "Lista IPTV",
            details = "${currentMovie.value.name} • Stream Direto da Lista"
        )
    ) else emptyList()

    // Addon streams first, then the IPTV streams whose URL the addons don't already provide.
    fun mergeWithIptv(addonStreams: List<StreamSource>): List<StreamSource> {
        // URLs are compared after trimming, so an addon URL that differs only by surrounding
        // spaces still hides the list entry.
        val addonUrls = addonStreams.map { it.streamUrl.trim() }.toSet()
        return addonStreams + iptvStreams.filter { it.streamUrl.trim() !in addonUrls }
    }

    val resolution = StreamResolver.resolveStream(
        context = context,
        tmdbId = movie.id,
        title = currentMovie.value.name,
        year = currentMovie.value.year,
        type = "movie",
        onProgress = { addonStreams ->
            availableStreams.value = mergeWithIptv(addonStreams)
            isNoAddonConfigured.value = false
        }
    )
    // Any state other than Available contributes no addon streams, which leaves only the list
    // entry if there is one.
    val acceptedAddonStreams = when (resolution) {
        is StreamResolutionState.Available -> resolution.allStreams
        else -> emptyList()
    }
    val merged = mergeWithIptv(acceptedAddonStreams)
    availableStreams.value = merged
    // A non-empty merge keeps the flag false; for example, NoAddonConfigured with a blank
    // streamUrl sets it true.
    isNoAddonConfigured.value = resolution is StreamResolutionState.NoAddonConfigured && merged.isEmpty()
    isResolvingStreams.value = false
}
