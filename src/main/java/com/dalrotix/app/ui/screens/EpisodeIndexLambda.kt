/*
 * An EpisodeItem callback bound to a fixed index; each call hands that index and the item to
 * SeriesDetailView4.episodeSelected.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.EpisodeItem

/** Обработчик серии с сохранённым индексом. */
internal class EpisodeIndexLambda(private val index: Int) : (EpisodeItem) -> Unit {
    override fun invoke(item: EpisodeItem) {
        SeriesDetailView4.episodeSelected(index, item)
    }
}
