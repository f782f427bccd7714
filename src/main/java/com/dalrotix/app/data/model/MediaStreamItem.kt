/*
 * Describes one playable stream from a provider, reached either by a torrent hash with a file
 * index or by a URL, along with its quality, audio and tags. deduplicationKey gives the same key
 * to items that point at the same content. toLegacyStreamSource flattens an item into a
 * StreamSource with a display name and a details line. The companion functions turn free text,
 * such as a release name, into quality, audio and tag values for the constructor.
 */
package com.dalrotix.app.data.model

import com.dalrotix.app.util.StreamSource

data class MediaStreamItem(
    val id: String,
    val providerId: String,
    val providerName: String,
    val originType: StreamOriginType,
    val title: String,
    val description: String = "",
    val quality: String = "HD", // 4K, 1080p, 720p, 480p
    val audio: String = "Original",
    val streamUrl: String,
    val infoHash: String? = null,
    val fileIdx: Int? = null,
    val tags: List<String> = emptyList(), // e.g. ["HDR", "HEVC", "WEB-DL", "5.1", "BluRay"]
    val subtitles: List<String> = emptyList(),
    val headers: Map<String, String> = emptyMap(),
    val isDirectPlayable: Boolean = true,
    val smartScore: Double? = null,
    val smartBadge: String? = null,
    val sourceKey: String? = null,
    val providerKey: String? = null
) {
    /**
     * Generates a unique identifier for deduplication.
     * For magnets, dedups based on infoHash + fileIndex.
     * For URLs, dedups based on the normalized URL.
     */
    val deduplicationKey: String get() {
        // A non-blank infoHash takes priority over streamUrl, so items with the same hash and file
        // share a key even when their URLs differ.
        val normalizedHash = infoHash?.trim()?.lowercase()
        if (!normalizedHash.isNullOrBlank()) {
            // A missing fileIdx counts as 0, so infoHash " ABC " with no fileIdx gives
            // "magnet:abc:0".
            return "magnet:${normalizedHash}:${fileIdx ?: 0}"
        }
        return "url:${streamUrl.trim().replace(Regex("^stremio://", RegexOption.IGNORE_CASE), "https://").trimEnd('/').lowercase()}"
    }

    /**
     * Converts this item into the legacy StreamSource format.
     */
    fun toLegacyStreamSource(mediaId: String): StreamSource {
        val lowerUrl = streamUrl.lowercase()
        val isHls = lowerUrl.contains(".m3u8") || lowerUrl.contains("/cdn/hls/") || lowerUrl.substringBefore("?").endsWith(".txt")
        val type = if (isHls) "HLS" else "MP4/MKV"
        
        val cleanTitle = "$providerName • $quality"
        // The details line is the audio label, then any tags joined by " • ", then the description
        // on its own line when it is not blank.
        val subtitleLine = buildString {
            append(audio)
            if (tags.isNotEmpty()) {
                append(" • ")
                append(tags.joinToString(" • "))
            }
            if (description.isNotBlank()) {
                append("\n")
                append(description)
            }
        }
        
        return StreamSource(
            id = mediaId,
            title = title,
            type = "movie",
            streamUrl = streamUrl,
            quality = quality,
            format = type,
            name = cleanTitle,
            details = subtitleLine,
            smartScore = smartScore,
            smartBadge = smartBadge,
            sourceKey = sourceKey,
            providerKey = providerKey
        )
    }

    companion object {
        /**
         * Detects quality from a text string.
         */
        fun detectQuality(rawText: String, fallback: String = "HD"): String {
            val upper = rawText.uppercase()
            // The first matching branch wins, so "UHD" gives "4K" even though it contains "HD",
            // and "FHD" gives "1080p" before the HD test is reached.
            return when {
                upper.contains("2160P") || upper.contains("4K") || upper.contains("UHD") -> "4K"
                upper.contains("1080P") || upper.contains("FHD") || upper.contains("FULLHD") -> "1080p"
                upper.contains("720P") || upper.contains("HD") -> "720p"
                upper.contains("480P") || upper.contains("SD") -> "480p"
                else -> fallback
            }
        }

        /**
         * Detects audio language from a text string.
         */
        fun detectAudio(rawText: String): String {
            val upper = rawText.uppercase()
            // DUAL is tested first, so "DUAL DUB" gives "Dual Áudio", and any dub marker beats a
            // subtitle marker.
            return when {
                upper.contains("DUAL") -> "Dual Áudio"
                upper.contains("DUBLADO") || upper.contains("DUB") || upper.contains("PT-BR") || upper.contains("PTBR") || upper.contains("PORTUGUES") -> "Dublado PT-BR"
                upper.contains("LEGENDADO") || upper.contains("LEG") || upper.contains("SUB") -> "Legendado"
                else -> "Áudio Original"
            }
        }

        /**
         * Extracts technical tags from a text string.
         */
        fun extractTags(rawText: String, originType: StreamOriginType): List<String> {
            val upper = rawText.uppercase()
            // Tags come out in the fixed order of the checks below, not in their order in the
            // text, and M3U_XTREAM items always get the IPTV tag.
            val tags = mutableListOf<String>()
            
            if (upper.contains("HDR") || upper.contains("DV") || upper.contains("DOLBY VISION")) tags.add("HDR")
            if (upper.contains("HEVC") || upper.contains("X265") || upper.contains("H265")) tags.add("HEVC")
            if (upper.contains("WEB-DL") || upper.contains("WEBDL") || upper.contains("WEBRIP")) tags.add("WEB-DL")
            if (upper.contains("BLURAY") || upper.contains("BRRIP") || upper.contains("BDRIP")) tags.add("BluRay")
            if (upper.contains("ATMOS") || upper.contains("5.1") || upper.contains("7.1")) tags.add("5.1")
            if (originType == StreamOriginType.M3U_XTREAM) tags.add("IPTV Direto")
            
            return tags.distinct()
        }
    }
}
