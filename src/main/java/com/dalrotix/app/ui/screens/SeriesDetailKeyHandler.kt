/*
 * Handles D-pad key-down events for the season row at index. Up moves to the previous season, or
 * to the back button from the first season. Down moves to the next season, left is consumed, and
 * right jumps to the last focused episode. Other keys and key-up events return false, so they stay
 * unconsumed.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeasonItem

// ============================================
// SEASON COLUMN KEY HANDLER
// ============================================

class SeriesDetailKeyHandler(
    private val index: Int,
    private val seasons: List<SeasonItem>,
    private val focusSeasonSafely: (Int) -> Unit,
    private val backButtonFocusRequester: FocusRequester,
    private val episodes: List<EpisodeItem>,
    private val focusEpisodeSafely: (Int) -> Unit,
    private val lastFocusedEpisodeIndex: MutableState<Int>
) : (KeyEvent) -> Boolean {
    override fun invoke(ev: KeyEvent): Boolean {
        if (ev.nativeKeyEvent.action == android.view.KeyEvent.ACTION_DOWN) {
            return when (ev.nativeKeyEvent.keyCode) {
                android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                    // Requester failures are swallowed, and the key is consumed either way.
                    if (index > 0) focusSeasonSafely(index - 1) else { try { backButtonFocusRequester.requestFocus() } catch (_: Throwable) {} }
                    true
                }
                // On the last season, down is still consumed, so focus stays where it is.
                android.view.KeyEvent.KEYCODE_DPAD_DOWN -> { if (index < seasons.lastIndex) focusSeasonSafely(index + 1); true }
                android.view.KeyEvent.KEYCODE_DPAD_LEFT -> true
                android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // Passes the remembered episode index unchecked. With no episodes, right is
                    // consumed and focus does not move.
                    if (episodes.isNotEmpty()) focusEpisodeSafely(lastFocusedEpisodeIndex.value)
                    true
                }
                else -> false
            }
        }
        return false
    }
}
