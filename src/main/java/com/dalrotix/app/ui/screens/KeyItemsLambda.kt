/*
 * Maps a list position to the key of the episode at that position, using the supplied key
 * function.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.EpisodeItem

class KeyItemsLambda(
    private val key: (EpisodeItem) -> Any,
    private val items: List<EpisodeItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
