/*
 * Holds a catalog option's id and label, plus an optional logo, dark-surface display flags and two
 * default accent colors.
 */
package com.dalrotix.app.data.repository

data class CatalogEntityOption(
    val id: String,
    val label: String,
    val logoUrl: String = "",
    val darkSurface: Boolean = false,
    val invertOnDark: Boolean = false,
    val brightenOnDark: Boolean = false,
    val accentColorHex: Long = 0xFFFF6600,
    val secondaryAccentColorHex: Long = 0xFF111827
)
