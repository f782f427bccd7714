package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeriesItem

/**
 * Keeps onSelect so seriesScreenInner4 receives it alongside each item.
 */
internal class SeriesScreen18DeepLambda1(private val onSelect: (SeriesItem) -> Unit) : Function1<SeriesItem, Unit> {
    override fun invoke(p1: SeriesItem) = seriesScreenInner4(onSelect, p1)
}
