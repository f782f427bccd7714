/*
 * Acts as a selection callback: it records the episode's index as last focused, then hands the
 * episode to onSelectEpisode.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.EpisodeItem

internal class SelectEpisode(
    private val index: Int,
    private val onSelectEpisode: (EpisodeItem) -> Unit,
    private val ep: EpisodeItem,
    private val lastFocusedEpisodeIndex: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        // The index is written first, so the handler already sees the updated value.
        lastFocusedEpisodeIndex.value = index
        onSelectEpisode(ep)
    }
}
