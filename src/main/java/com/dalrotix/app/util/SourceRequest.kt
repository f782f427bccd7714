package com.dalrotix.app.util

/** Movie or series, as a stream request names it. */
enum class StreamMediaType {
    MOVIE,
    SERIES;

    companion object {
        /** "series" (or no type at all, as resolveStreamBlock counts it) is a series. */
        fun from(type: String): StreamMediaType =
            if (type.equals("series", ignoreCase = true) || type.isEmpty()) SERIES else MOVIE
    }
}

/** What one provider is asked for: the title, its ids and, for a series, the episode. */
data class SourceRequest(
    val type: StreamMediaType,
    val imdbId: String?,
    val tmdbId: Int?,
    val title: String?,
    val year: String?,
    val season: Int?,
    val episode: Int?,
    /** The add-on's own episode id when the title comes from a user add-on catalog. */
    val episodeVideoId: String? = null,
)
