package com.dalrotix.app.util

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Per-slot Stremio configuration.
 */
data class StremioTvSlotConfig(
    val enabled: Boolean = false,

    val anchorFraction: Float = 0f,

    val anchorPaddingDp: Dp = 16.dp,

    /**
     * Tracker belongs to this slot only; each config gets its own by default.
     */
    val rowTracker: StremioRowFocusTracker = StremioRowFocusTracker()
)
