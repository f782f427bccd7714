/*
 * Wraps itemKey as a function object taking a position and its channel.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.LiveChannel

class LiveChannelsHorizontalCarouselKey : Function2<Int, LiveChannel, Any?> {
    override fun invoke(index: Int, channel: LiveChannel): Any? {
        return itemKey(index, channel)
    }
}
