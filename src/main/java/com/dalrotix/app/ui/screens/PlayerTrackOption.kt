/*
 * Describes one selectable player track, with raw and display names plus Portuguese and external
 * flags.
 */
package com.dalrotix.app.ui.screens

data class PlayerTrackOption(
    val id: Int,
    val rawName: String,
    val displayLabel: String,
    val isPortuguese: Boolean,
    val isExternal: Boolean = false,
)
