/*
 * Gives the lazy-list key for the track at an index.
 */
package com.dalrotix.app.ui.screens

internal class AudioKey(
    private val key: (PlayerTrackOption) -> Any,
    private val items: List<PlayerTrackOption>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
