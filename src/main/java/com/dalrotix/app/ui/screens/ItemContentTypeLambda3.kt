/*
 * Turns a content-type function over episode chunks into a lookup by list position; indices
 * outside items throw.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.EpisodeItem

class ItemContentTypeLambda3(
    private val contentType: (List<EpisodeItem>) -> Any?,
    private val items: List<List<EpisodeItem>>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
