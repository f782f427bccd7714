/*
 * Immutable add-on record; unless given, isActive is true and createdAt is null.
 */
package com.dalrotix.app.data.repository

data class GlobalAddon(
    val id: String,
    val name: String,
    val url: String,
    val isActive: Boolean = true,
    val createdAt: String? = null
)
