/*
 * Callback with no state that forwards an Int and a String to seriesScreenAction8 in order.
 */
package com.dalrotix.app.ui.screens

internal class SeriesScreenLambda17 : Function2<Int, String, Unit> {
    override fun invoke(p1: Int, p2: String) = seriesScreenAction8(p1, p2)
}
