/*
 * Turns D-pad key presses on a focusable TV item into carousel and row navigation. The Compose key
 * event is unwrapped to its native Android event. Only key-down presses are acted on, and only
 * while D-pad mode is active and the slot is enabled. Left and right step the row tracker
 * horizontally, while up and down ask the content focus registry to move between rows. The Boolean
 * result reports whether the event was consumed.
 */
package com.dalrotix.app.util

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope

internal class TvFocusableKeyHandler(
    private val slotConfig: StremioTvSlotConfig,
    private val isCarouselSlotItem: Boolean,
    private val coroutineScope: CoroutineScope,
    private val slideDistancePx: Float,
    private val requestSidebarFocus: () -> Boolean,
    private val contentFocusRegistry: TvContentFocusRegistry?,
    private val internalFocusRequester: FocusRequester,
    private val density: Density
) : (KeyEvent) -> Boolean {
    /**
     * Returning false leaves the event to other key handlers and to Compose's own focus traversal.
     */
    override fun invoke(event: KeyEvent): Boolean = onKeyEvent(event.nativeKeyEvent)

    fun onKeyEvent(keyEvent: AndroidKeyEvent): Boolean {
        var handled = false
        // These two checks gate everything: with D-pad mode off or the slot disabled, every key
        // returns false.
        if (TvUiUtils.isDpadModeActive().value && slotConfig.enabled) {
            if (KeyEvent(keyEvent).type == KeyEventType.KeyDown) {
                val keyCode = keyEvent.keyCode
                // A first press has repeatCount 0 and held-key auto-repeats have 1, 2 and so on;
                // this flag is passed on to both the tracker and the registry.
                val isDirectionalRepeat = keyEvent.repeatCount > 0
                // Any key other than the four directions leaves handled as false.
                when (keyCode) {
                    AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                        // Only carousel slot items step horizontally; other items, or a row whose
                        // list state is still null, report the key as unhandled. Direction -1
                        // moves left, and requestSidebarFocus is handed to the tracker.
                        handled = if (!isCarouselSlotItem) {
                            false
                        } else {
                            val rowListState = slotConfig.rowTracker.rowListState
                            if (rowListState == null) {
                                false
                            } else {
                                slotConfig.rowTracker.stepHorizontal(
                                    -1,
                                    isDirectionalRepeat,
                                    coroutineScope,
                                    slideDistancePx,
                                    requestSidebarFocus
                                )
                            }
                        }
                    }

                    AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                        handled = if (!isCarouselSlotItem) {
                            false
                        } else {
                            val rowListState = slotConfig.rowTracker.rowListState
                            if (rowListState == null) {
                                false
                            } else {
                                // This follows the same path as left, with direction +1.
                                slotConfig.rowTracker.stepHorizontal(
                                    1,
                                    isDirectionalRepeat,
                                    coroutineScope,
                                    slideDistancePx,
                                    requestSidebarFocus
                                )
                            }
                        }
                    }

                    AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                        // Passing true selects upward movement, and density.density is the
                        // pixels-per-dp factor. A null registry and a false result both end as
                        // false through the == true check.
                        handled = contentFocusRegistry?.handleVerticalNavigation(
                            internalFocusRequester,
                            true,
                            coroutineScope,
                            density.density,
                            isDirectionalRepeat
                        ) == true
                    }

                    AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                        handled = contentFocusRegistry?.handleVerticalNavigation(
                            internalFocusRequester,
                            false,
                            coroutineScope,
                            density.density,
                            isDirectionalRepeat
                        ) == true
                    }
                }
            }
        }
        return handled
    }
}
