package com.dalrotix.app.data.api

/**
 * Representa um bloco de programação do EPG de um canal.
 */
data class ReiEpgSlot(
    val title: String,
    val description: String = "",
    val formattedTime: String = "",
    val startTimeSec: Long = 0L,
    val endTimeSec: Long = 0L,
    val imageUrl: String? = null
)
