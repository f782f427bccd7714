/*
 * Adapts a key function of index and channel into a key lookup by index over the list.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.LiveChannel

private class GlobalSearchChannelKey(
    private val key: (Int, LiveChannel) -> Any,
    private val items: List<LiveChannel>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(
        /* index = */ index,
        /* model = */ items[index],
    )
}
