/*
 * Calls onPlay with the item fixed at construction, so each instance always acts on the same item.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeriesItem

internal class SeriesScreenLambda5(
    private val onPlay: (SeriesItem) -> Unit,
    private val item: SeriesItem,
) : () -> Unit {
    override fun invoke() = onPlay(item)
}
