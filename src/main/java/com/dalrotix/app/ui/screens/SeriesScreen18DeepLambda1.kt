package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeriesItem

/**
 * Passes each item to the captured onSelect.
 */
internal class SeriesScreen18DeepLambda1(private val onSelect: (SeriesItem) -> Unit) : Function1<SeriesItem, Unit> {
    override fun invoke(p1: SeriesItem) = onSelect(p1)
}
