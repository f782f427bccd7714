/*
 * Moves focus to the previous episode through the callback. Index 0 or lower does nothing.
 */
package com.dalrotix.app.ui.screens

internal class FocusPreviousEpisode(
    private val index: Int,
    private val focusEpisodeSafely: (Int) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        if (index > 0) {
            focusEpisodeSafely(index - 1)
        }
    }
}
