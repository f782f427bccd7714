/*
 * Moves focus to the next episode through the callback. It does nothing at the last index or when
 * the list is empty.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.EpisodeItem

internal class FocusNextEpisode(
    private val index: Int,
    private val episodes: List<EpisodeItem>,
    private val focusEpisodeSafely: (Int) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        if (index < episodes.lastIndex) {
            focusEpisodeSafely(index + 1)
        }
    }
}
