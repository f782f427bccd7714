/*
 * Gives each channel row in a lazy list the same content type.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.LiveChannel

internal class ChannelContentTypeLambda(
    private val items: List<LiveChannel>
) : Function1<Int, Any> {
    /**
     * The lookup still throws for an out-of-range index, even though the channel itself is
     * ignored.
     */
    override fun invoke(index: Int): Any = items[index]
        .let { _ -> "live_channel_row" }
}
