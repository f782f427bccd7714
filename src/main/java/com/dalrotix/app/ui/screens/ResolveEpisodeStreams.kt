/*
 * Collects playable streams for an episode by merging resolver results with the episode's own IPTV
 * URL. It reports progress through the supplied Compose states. isResolving is true for the whole
 * run. streamList is updated on each partial result and again at the end. isNoAddonConfigured is
 * cleared at the start and after each partial result, and is decided only once resolution
 * finishes.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.StreamResolutionState
import com.dalrotix.app.util.StreamResolver
import com.dalrotix.app.util.StreamSource

private suspend fun resolveEpisodeStreams(
    episode: EpisodeItem,
    series: SeriesItem,
    context: Context,
    isResolving: MutableState<Boolean>,
    isNoAddonConfigured: MutableState<Boolean>,
    streamList: MutableState<List<StreamSource>>,
) {
    isResolving.value = true
    isNoAddonConfigured.value = false
    // A URL with this prefix is a resolver id, not a playable link. It gets no local entry and is
    // used as the search id instead of the series id.
    val isStremioId = episode.streamUrl.startsWith("stremio_ep::")

    val localIptvStreams = if (episode.streamUrl.isNotBlank() && !isStremioId) {
        listOf(
            StreamSource(
                id = episode.id,
                title = episode.title,
                type = "series",
                streamUrl = episode.streamUrl,
                quality = "HD",
                name = "Lista IPTV",
                details = "${series.name} • T${episode.seasonNum}:E${episode.episodeNum} - ${episode.title}",
            ),
        )
    } else {
        emptyList()
    }

    val searchId = if (isStremioId) episode.streamUrl else series.id
    // Each partial list replaces the shown streams. The local entry is appended unless a resolver
    // stream has the same trimmed URL.
    val resResult = StreamResolver.resolveStream(
        context, searchId, series.name, series.year, "series", episode.seasonNum, episode.episodeNum,
        onProgress = { partial ->
            val existingUrls = partial.map { it.streamUrl.trim() }.toSet()
            val filteredLocal = localIptvStreams.filterNot { existingUrls.contains(it.streamUrl.trim()) }
            streamList.value = partial + filteredLocal
            isNoAddonConfigured.value = false
        },
    )

    // Any result other than Available adds no resolver streams, so only the local entry can
    // remain.
    val resolverStreams = if (resResult is StreamResolutionState.Available) resResult.allStreams else emptyList()
    val existingStremioUrls = resolverStreams.map { it.streamUrl.trim() }.toSet()
    val finalLocal = localIptvStreams.filterNot { existingStremioUrls.contains(it.streamUrl.trim()) }
    val combined = resolverStreams + finalLocal

    streamList.value = combined
    // Stays false whenever any stream exists, so a lone local IPTV stream hides the no-addon
    // state.
    isNoAddonConfigured.value = resResult is StreamResolutionState.NoAddonConfigured && combined.isEmpty()
    isResolving.value = false
}
