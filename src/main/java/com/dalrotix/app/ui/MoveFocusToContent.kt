/*
 * Tries to put focus into the content area through the registry and falls back to one downward
 * focus move only when the registry call fails.
 */
package com.dalrotix.app.ui

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

import com.dalrotix.app.util.TvContentFocusRegistry

internal suspend fun moveFocusToContent(registry: TvContentFocusRegistry, focusManager: FocusManager) {
        val moved = registry.requestFocusIntoContentWithRetry(false, 8, 35L)
        if (!moved) {
            // Fallback for when registry isn't ready or doesn't have target
            try {
                // Runs only when the registry call returned false; any exception it throws is
                // caught and dropped.
                focusManager.moveFocus(FocusDirection.Down)
            } catch (e: Exception) {
                // ignore
            }
        }
    }
