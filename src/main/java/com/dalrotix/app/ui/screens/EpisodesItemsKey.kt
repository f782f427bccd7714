/*
 * Adapts a key function that takes index and item into an index-only key lookup for the episode
 * list.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.EpisodeItem

/** Claves de la LazyColumn de episodios. */
class EpisodesItemsKey(
    private val key: (index: Int, item: EpisodeItem) -> Any,
    private val items: List<EpisodeItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
