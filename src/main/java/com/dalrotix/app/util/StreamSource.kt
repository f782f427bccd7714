/*
 * Holds one playable stream for a title as an immutable value; only id, title and streamUrl must
 * be given, and type defaults to "movie".
 */
package com.dalrotix.app.util

/**
 * Data class equality compares all fourteen fields, so two entries with the same id but different
 * stream URLs are unequal.
 */
data class StreamSource(
    val id: String,
    val tmdbId: String? = null,
    val title: String,
    val year: Int? = null,
    val type: String = "movie",
    val streamUrl: String,
    val quality: String? = null,
    val format: String? = null,
    val name: String? = null,
    val details: String? = null,
    val smartScore: Double? = null,
    val smartBadge: String? = null,
    val sourceKey: String? = null,
    val providerKey: String? = null,
)
