/*
 * Turns a lazy-list index into the content type of the track stored at that index.
 */
package com.dalrotix.app.ui.screens

internal class SpuContentType(
    private val contentType: (PlayerTrackOption) -> Any?,
    private val items: List<PlayerTrackOption>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
