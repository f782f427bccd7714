package com.dalrotix.app.util

/**
 * Capabilities exposées par un addon.
 *
 * @property fetchedAt moment auquel ces capabilities ont été résolues.
 */
data class AddonCapabilities(
    val supportsMovie: Boolean,
    val supportsSeries: Boolean,
    val supportsImdb: Boolean,
    val supportsTmdb: Boolean,
    val fetchedAt: Long,
)
