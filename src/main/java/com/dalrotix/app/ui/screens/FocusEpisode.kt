/*
 * Marks an episode as focused by storing both the item and its list position in shared Compose
 * state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.EpisodeItem

internal class FocusEpisode(
    private val ep: EpisodeItem,
    private val index: Int,
    private val focusedEpisode: MutableState<EpisodeItem?>,
    private val lastFocusedEpisodeIndex: MutableState<Int>
) : Function0<Unit> {
    /**
     * Each call replaces the previous focus values; there is no check against the current ones.
     */
    override fun invoke() {
        focusedEpisode.value = ep
        lastFocusedEpisodeIndex.value = index
    }
}
