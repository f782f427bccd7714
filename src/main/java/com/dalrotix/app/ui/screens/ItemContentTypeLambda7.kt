/*
 * Turns a per-episode content-type function into a lookup by position in items; out-of-range
 * indices throw.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.EpisodeItem

class ItemContentTypeLambda7(
    private val contentType: (EpisodeItem) -> Any?,
    private val items: List<EpisodeItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
