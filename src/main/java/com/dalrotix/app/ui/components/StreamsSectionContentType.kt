/*
 * Maps a list index to the content type of the tab at that position.
 */
package com.dalrotix.app.ui.components

import com.dalrotix.app.ui.viewmodel.ProviderFilterTab

class StreamsSectionContentType(
    private val contentType: (ProviderFilterTab) -> Any?,
    private val items: List<ProviderFilterTab>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
