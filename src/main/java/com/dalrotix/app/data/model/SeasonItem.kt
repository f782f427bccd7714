package com.dalrotix.app.data.model

/**
 * One season of a series with its episodes; stored inside SeriesItem as JSON by the converters.
 */
data class SeasonItem(
    val seasonNum: Int = 1,
    val name: String = "",
    val episodes: List<EpisodeItem> = emptyList()
)
