package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Resets the touch header offset to zero when the collected flow emits true
 * and the offset is not already zero.
 */
private class TouchHeaderOffsetCollector(private val touchHeaderOffset: MutableFloatState) : FlowCollector<Boolean> {
    /**
     * False emissions leave the offset alone; the check skips writing zero over zero.
     */
    override suspend fun emit(value: Boolean) {
        if (value && touchHeaderOffset.floatValue != 0f) {
            touchHeaderOffset.floatValue = 0f
        }
    }
}
