package com.dalrotix.app.data.model

/**
 * Omitting category gives "Geral"; logoUrl and tvgId may stay null.
 */
data class LiveChannel(
    val id: String,
    val playlistId: String,
    val name: String,
    val streamUrl: String,
    val logoUrl: String? = null,
    val category: String = "Geral",
    val tvgId: String? = null,
    val isFavorite: Boolean = false
)
