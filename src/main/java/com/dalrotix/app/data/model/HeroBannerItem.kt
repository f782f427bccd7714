package com.dalrotix.app.data.model

/**
 * HeroBannerItem — represents one slide in the hero banner.
 *
 * Back-reference fields (seriesItem / movieItem) keep the originating
 * series or movie alongside the banner data.
 */
data class HeroBannerItem(
    // ── Core identity ─────────────────────────────────────────────────────────
    val id: String,
    val title: String,
    val imageUrl: String,
    val category: String,
    val type: ContentType,
    val streamUrl: String,

    // ── Badge pill ────────────────────────────────────────────────────────────
    /** Pre-formatted info string for the badge. Null when absent. */
    val badgeInfo: String? = null,

    // ── Summary ───────────────────────────────────────────────────────────────
    /** Plot / synopsis text. */
    val overview: String? = null,

    // ── Date ─────────────────────────────────────────────────────────────────
    /** Release year for display. */
    val year: String? = null,

    // ── Back-reference ────────────────────────────────────────────────────────
    /** Non-null when this item comes from a series. */
    val seriesItem: SeriesItem? = null,
    /** Non-null when this item comes from a movie. */
    val movieItem: MovieItem? = null
)
