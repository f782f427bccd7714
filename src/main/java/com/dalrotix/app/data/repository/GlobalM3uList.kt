/*
 * Describes one global M3U playlist, with flags for each platform and an active flag.
 */
package com.dalrotix.app.data.repository

data class GlobalM3uList(
    val id: String,
    val name: String,
    val url: String,
    val web: Boolean = true,
    val android: Boolean = true,
    val isActive: Boolean = true,
    val createdAt: String? = null
)
