/*
 * Holds one item to play: its stream URL, title and content type, with optional series, episode,
 * artwork and identifier details, plus extra stream URLs with labels and candidate identities.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.ranking.StreamCandidateIdentity

/**
 * Only url, title and type are required, so a bare value starts at position 0 with empty lists;
 * nothing here keeps the three lists the same length.
 */
data class PlayingMedia(
    val url: String,
    val title: String,
    val type: ContentType,
    val initialPosition: Long = 0L,
    val seriesItem: SeriesItem? = null,
    val currentEpisode: EpisodeItem? = null,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val category: String? = null,
    val contentId: String? = null,
    val seriesName: String? = null,
    val seasonEpisode: String? = null,
    val fallbackUrls: List<String> = emptyList(),
    val fallbackLabels: List<String> = emptyList(),
    val candidateIdentities: List<StreamCandidateIdentity> = emptyList()
)
