package com.dalrotix.app.data.model

/**
 * The "meta" object of an add-on's /meta/{type}/{id}.json; series list their episodes in videos.
 */
data class StremioMetaDetail(
    val id: String = "",
    val type: String = "",
    val name: String = "",
    val poster: String? = null,
    val background: String? = null,
    val logo: String? = null,
    val description: String? = null,
    val releaseInfo: String? = null,
    val runtime: String? = null,
    val imdbRating: String? = null,
    val genres: List<String>? = null,
    val director: List<String>? = null,
    val cast: List<String>? = null,
    val videos: List<StremioVideo>? = null
)

/** One episode of a series meta; number is the fallback some add-ons send instead of episode. */
data class StremioVideo(
    val id: String = "",
    val title: String? = null,
    val name: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val number: Int? = null,
    val released: String? = null,
    val thumbnail: String? = null,
    val overview: String? = null
)
