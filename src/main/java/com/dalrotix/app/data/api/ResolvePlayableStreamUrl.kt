package com.dalrotix.app.data.api

import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolve URL de playback a partir da URL/channel ID.
 *
 * URLs que não são endpoint de stream Stremio voltam como estão (após trim).
 * Endpoints de stream são consultados; a metadata parseada fica em
 * [ReiDosCanaisApiService.metadataCache] e o primeiro embed é devolvido.
 */
internal suspend fun resolvePlayableStreamUrl(rawUrl: String): String? = withContext(Dispatchers.IO) {
    val channelId = rawUrl.trim()
    if (channelId.isBlank()) return@withContext null
    // A URL that doesn't match the stream endpoint pattern comes back trimmed, with no request
    // made.
    val streamPath = ReiDosCanaisApiService.STREMIO_STREAM_ENDPOINT_REGEX.find(channelId)
        ?: return@withContext channelId

    try {
        val streamsJson = ReiDosCanaisApiService.executeGet(channelId) ?: return@withContext null
        val videoId = streamPath.groupValues.getOrNull(3).orEmpty()
        // If decoding fails, the raw group 3 value is used, so the lookup and the store below
        // share one key.
        val decoded = runCatching { URLDecoder.decode(videoId, "UTF-8") }
            .getOrDefault(videoId)
        // Passa a metadata ja em cache (se houver) para o parser.
        val cached = ReiDosCanaisApiService.metadataCache[decoded]
        val metadata = ReiDosCanaisApiService.parseStremioStreamsJson(decoded, streamsJson, cachedMetadata = cached)
        // Cacheia SEMPRE que tem metadata parseada, independente de ter embed.
        if (metadata != null && decoded.isNotBlank()) {
            ReiDosCanaisApiService.metadataCache[decoded] = metadata
        }
        // Null when no embed was parsed, even though the metadata was cached above.
        metadata?.embeds?.firstOrNull()?.embedUrl
    } catch (_: Exception) {
        null
    }
}
