package com.dalrotix.app.util

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.geometry.Rect
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun bringTargetIntoView(bringIntoViewRequester: BringIntoViewRequester, targetRect: Rect) {
    try {
        // Any exception from bringIntoView other than cancellation is swallowed, so callers never see it.
        bringIntoViewRequester.bringIntoView(targetRect)
    } catch (e: CancellationException) {
        throw e
    } catch (_: Throwable) {
    }
}
