/*
 * Holds one series episode with its season and episode numbers, stream URL and optional display
 * details.
 */
package com.dalrotix.app.data.model

/**
 * Every field has a default, so an empty instance can be built.
 */
data class EpisodeItem(
    val id: String = "",
    val seriesId: String = "",
    val title: String = "",
    val seasonNum: Int = 1,
    val episodeNum: Int = 1,
    val streamUrl: String = "",
    val duration: String? = null,
    val overview: String? = null,
    val isFavorite: Boolean = false,
    val thumbnail: String? = null,
    val fallbackUrls: List<String> = emptyList(),
    val fallbackLabels: List<String> = emptyList()
)
