/*
 * Runs seriesScreenAction14 with the item list captured when the callback is built.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeriesItem

internal class SeriesScreenLambda8(
    private val items: List<SeriesItem>,
) : () -> Unit {
    override fun invoke() = seriesScreenAction14(items)
}
