/*
 * Adapts a key function that takes an index and a channel to the index-only form a lazy list
 * calls, by looking up the channel in items.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.LiveChannel

internal class ChannelKeyLambda(
    private val key: (Int, LiveChannel) -> Any,
    private val items: List<LiveChannel>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
