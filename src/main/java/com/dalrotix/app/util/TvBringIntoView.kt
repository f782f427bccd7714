package com.dalrotix.app.util

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.geometry.Rect

internal suspend fun bringTargetIntoView(bringIntoViewRequester: BringIntoViewRequester, targetRect: Rect) {
    try {
        // Any exception from bringIntoView is swallowed, so callers never see it.
        bringIntoViewRequester.bringIntoView(targetRect)
    } catch (_: Throwable) {
    }
}
