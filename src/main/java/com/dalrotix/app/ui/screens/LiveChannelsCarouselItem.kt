/*
 * Builds index-based list keys by handing the key function each index and its channel.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.LiveChannel

class LiveChannelsCarouselItem(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<LiveChannel>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
