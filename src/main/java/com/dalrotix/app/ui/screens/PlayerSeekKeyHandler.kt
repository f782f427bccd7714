/*
 * Turns raw remote-control key events on the seek slider into seek preview steps, seek commits,
 * play/pause toggles and focus moves. Left and right presses step a preview through
 * stepSeekPreviewByMs, with larger steps as the key auto-repeats. Releasing the key clears
 * isRemoteKeyHeldSeeking and bumps dpadSeekTrigger. Enter or center release commits the previewed
 * position when a seek is in progress and otherwise toggles playback. Up and down also commit
 * first and then move focus. The handler returns true for every event it consumes and false for
 * the rest.
 */
package com.dalrotix.app.ui.screens

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

internal class PlayerSeekKeyHandler(
    private val stepSeekPreviewByMs: (Long, Boolean) -> Unit,
    private val safeDuration: Long,
    private val commitSeekToPlayer: (Long) -> Unit,
    private val topBackFocusRequester: FocusRequester,
    private val playPauseFocusRequester: FocusRequester,
    private val togglePlayPauseAction: () -> Unit,
    private val isRemoteKeyHeldSeeking: MutableState<Boolean>,
    private val dpadSeekTrigger: MutableIntState,
    private val userIsSeeking: MutableState<Boolean>,
    private val seekPositionState: MutableFloatState
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val ev = event.nativeKeyEvent
        return when (ev.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_LEFT, AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                when (ev.action) {
                    AndroidKeyEvent.ACTION_DOWN -> {
                        // Thresholds on repeatCount: 0–2 gives 10 s, 3–8 gives 15 s, 9–20 gives 30
                        // s, and 21 or more gives 60 s, so holding the key speeds up scrubbing.
                        val stepMs = when {
                            ev.repeatCount > 20 -> 60_000L   // 1 min
                            ev.repeatCount > 8  -> 30_000L   // 30 secs
                            ev.repeatCount > 2  -> 15_000L   // 15 secs
                            else                -> 10_000L   // Single press = 10 secs
                        }
                        val delta = if (ev.keyCode == AndroidKeyEvent.KEYCODE_DPAD_LEFT) -stepMs else stepMs
                        // The second argument tells the callback whether this DOWN is an
                        // auto-repeat rather than the first press.
                        stepSeekPreviewByMs(delta, ev.repeatCount > 0)
                        true
                    }
                    AndroidKeyEvent.ACTION_UP   -> {
                        // Key released: clear the held flag and bump the seek trigger.
                        isRemoteKeyHeldSeeking.value = false
                        // Incrementing produces a new state value on every release, even when
                        // several releases happen in a row.
                        dpadSeekTrigger.value++
                        true
                    }
                    else -> false
                }
            }
            AndroidKeyEvent.KEYCODE_ENTER, AndroidKeyEvent.KEYCODE_NUMPAD_ENTER, AndroidKeyEvent.KEYCODE_DPAD_CENTER -> {
                when (ev.action) {
                    // Consuming DOWN means a press acts once, on UP only.
                    AndroidKeyEvent.ACTION_DOWN -> true   // swallow initial press
                    AndroidKeyEvent.ACTION_UP   -> {
                        // User confirmed seek. Commit the seek to player engine now.
                        isRemoteKeyHeldSeeking.value = false
                        // A zero or negative duration skips the commit and falls through to a
                        // play/pause toggle.
                        if (userIsSeeking.value && safeDuration > 0) {
                            // The position is scaled as a fraction of safeDuration, for example
                            // 0.25 × 600_000 ms gives a 150_000 ms target.
                            val targetMs = (seekPositionState.floatValue * safeDuration).toLong()
                            commitSeekToPlayer(targetMs)
                        } else {
                            togglePlayPauseAction()   // plain play/pause
                        }
                        true
                    }
                    else -> false
                }
            }
            AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                // Only the press moves focus; UP returns false so it is not consumed.
                if (ev.action == AndroidKeyEvent.ACTION_DOWN) {
                    // Commit seek before moving away from slider
                    if (userIsSeeking.value && safeDuration > 0)
                        commitSeekToPlayer((seekPositionState.floatValue * safeDuration).toLong())
                    // Any exception from requestFocus is ignored, so the key is still reported as
                    // handled.
                    try { topBackFocusRequester.requestFocus() } catch (_: Exception) {}
                    true
                } else false
            }
            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                if (ev.action == AndroidKeyEvent.ACTION_DOWN) {
                    // Commit seek before moving away from slider
                    if (userIsSeeking.value && safeDuration > 0)
                        commitSeekToPlayer((seekPositionState.floatValue * safeDuration).toLong())
                    // Same commit-then-move order as DPAD_UP, with focus sent to the play/pause
                    // control instead.
                    try { playPauseFocusRequester.requestFocus() } catch (_: Exception) {}
                    true
                } else false
            }
            else -> false
        }
    }
}
