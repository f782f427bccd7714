/*
 * A featured entry, optionally linked to its movie or series item, with getters that pick which
 * image to show.
 */
package com.dalrotix.app.data.model

data class DynamicFeaturedItem(
    val id: String,
    val title: String,
    val type: ContentType,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val year: String? = null,
    val rating: String? = null,
    val category: String = "",
    val description: String? = null,
    val movieItem: MovieItem? = null,
    val seriesItem: SeriesItem? = null
) {
    /**
     * Null when the backdrop is missing, blank, or the same URL as the poster, so the poster is
     * never shown twice.
     */
    val preferredBackdropUrl: String?
        get() = backdropUrl?.takeIf { it.isNotBlank() && it != posterUrl }

    /**
     * Falls back to the poster when the backdrop is null or blank, and is null only if both are.
     */
    val resolvedDetailsImageUrl: String?
        get() = backdropUrl?.takeIf { it.isNotBlank() } ?: posterUrl?.takeIf { it.isNotBlank() }
}
