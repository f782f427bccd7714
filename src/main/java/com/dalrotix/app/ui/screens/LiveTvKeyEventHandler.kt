/*
 * Turns key events on the live TV player into player and UI actions, returning true when it
 * consumes a key and false to let Compose focus handling take it. Escape acts on release; every
 * other key acts only on key-down. It reads and writes shared Compose state (HUD visibility, a HUD
 * interaction tick, the dual panel flag, the error text), so its choices depend on which panel or
 * overlay is showing. Because it implements (KeyEvent) -> Boolean, an instance can be passed
 * wherever such a lambda is expected.
 */
package com.dalrotix.app.ui.screens

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

internal class LiveTvKeyEventHandler(
    private val handleBackAction: () -> Unit,
    private val zapRelativeChannel: (Int) -> Unit,
    private val togglePlayPauseAction: () -> Unit,
    private val isTvPlayerHudVisible: MutableState<Boolean>,
    private val hudInteractionTick: MutableIntState,
    private val showExitLiveTvDialog: MutableState<Boolean>,
    private val isFullScreen: MutableState<Boolean>,
    private val isDualPanelOpen: MutableState<Boolean>,
    private val playerError: MutableState<String?>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeEvent = keyEvent.nativeKeyEvent
        val keyCode = nativeEvent.keyCode
        
        // Escape is consumed on both down and up so neither half reaches other handlers, while the
        // back action runs once, on release.
        if (keyCode == AndroidKeyEvent.KEYCODE_ESCAPE) {
            if (nativeEvent.action == AndroidKeyEvent.ACTION_UP) {
                handleBackAction()
            }
            return true
        }
        
        // Key-up and any other non-down action for the remaining keys go unconsumed.
        if (nativeEvent.action != AndroidKeyEvent.ACTION_DOWN) {
            return false
        }
        
        // The tick advances for every key-down while the HUD shows, even for keys that are later
        // passed on.
        if (isTvPlayerHudVisible.value) {
            hudInteractionTick.intValue++
        }
        
        // With the exit dialog open or outside full screen, nothing below runs and the key goes to
        // the normal focus system.
        if (showExitLiveTvDialog.value || !isFullScreen.value) {
            return false
        }
        
        // While the HUD is hidden, navigation keys reveal it and select keys open the side panel.
        when (keyCode) {
            AndroidKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                togglePlayPauseAction()
                // Play/pause always toggles, but the HUD appears only when neither the panel nor
                // an error is showing.
                if (!isDualPanelOpen.value && playerError.value == null) {
                    isTvPlayerHudVisible.value = true
                }
                return true
            }
            AndroidKeyEvent.KEYCODE_CHANNEL_UP -> {
                zapRelativeChannel(1)
                // The HUD is shown after a zap, or hidden if the dual panel is open.
                isTvPlayerHudVisible.value = !isDualPanelOpen.value
                return true
            }
            AndroidKeyEvent.KEYCODE_CHANNEL_DOWN -> {
                zapRelativeChannel(-1)
                isTvPlayerHudVisible.value = !isDualPanelOpen.value
                return true
            }
            AndroidKeyEvent.KEYCODE_DPAD_RIGHT, AndroidKeyEvent.KEYCODE_INFO -> {
                if (!isDualPanelOpen.value && playerError.value == null) {
                    if (isTvPlayerHudVisible.value) {
                        // Returning false lets the visible HUD move focus itself; with the panel
                        // open or an error set, control falls out of the when to the final false.
                        return false
                    }
                    isTvPlayerHudVisible.value = true
                    hudInteractionTick.intValue++
                    return true
                }
            }
            AndroidKeyEvent.KEYCODE_DPAD_UP, AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                if (!isDualPanelOpen.value && playerError.value == null) {
                    if (isTvPlayerHudVisible.value) {
                        return false
                    }
                    isTvPlayerHudVisible.value = true
                    hudInteractionTick.intValue++
                    return true
                }
            }
            AndroidKeyEvent.KEYCODE_DPAD_LEFT, AndroidKeyEvent.KEYCODE_DPAD_CENTER,
            AndroidKeyEvent.KEYCODE_ENTER, AndroidKeyEvent.KEYCODE_NUMPAD_ENTER -> {
                if (!isDualPanelOpen.value && playerError.value == null) {
                    if (isTvPlayerHudVisible.value) {
                        return false
                    }
                    // Unlike the navigation keys, these open the side panel rather than the HUD.
                    isDualPanelOpen.value = true
                    return true
                }
            }
            AndroidKeyEvent.KEYCODE_MENU -> {
                // Menu opens the panel even while the HUD is up, hiding the HUD first.
                if (!isDualPanelOpen.value && playerError.value == null) {
                    isTvPlayerHudVisible.value = false
                    isDualPanelOpen.value = true
                    return true
                }
            }
        }
        
        return false
    }
}
