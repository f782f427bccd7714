package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.LiveChannel

/**
 * Returns null for every channel. An index outside items still throws.
 */
class LiveChannelsCarouselEmpty(
    private val items: List<LiveChannel>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The item is read only for its index check; channels share no content type.
        items[index]
        return null
    }
}
