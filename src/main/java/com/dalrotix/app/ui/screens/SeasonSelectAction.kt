package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.EpisodeItem

/** Selects the season at [index] and focuses the first episode. */
class SeasonSelectAction(
    private val onSelectSeason: (Int) -> Unit,
    private val index: Int,
    private val episodes: List<EpisodeItem>,
    private val focusEpisodeSafely: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSelectSeason(index)
        // Uses the episode list passed at construction; when empty, nothing is focused.
        if (episodes.isNotEmpty()) focusEpisodeSafely(0)
    }
}
