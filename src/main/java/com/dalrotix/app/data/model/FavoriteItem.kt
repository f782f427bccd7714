package com.dalrotix.app.data.model

/**
 * Every field is required; only the stream and poster URLs may be null.
 */
data class FavoriteItem(
    val id: String,
    val contentId: String,
    val type: ContentType,
    val title: String,
    val category: String,
    val streamUrl: String?,
    val posterUrl: String?
)
