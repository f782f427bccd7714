package com.dalrotix.app.ui.screens

/**
 * VLC video scale modes.
 */
data class VlcScaleMode(
    val id: String,
    val label: String,
    val shortLabel: String,
    val description: String
)
