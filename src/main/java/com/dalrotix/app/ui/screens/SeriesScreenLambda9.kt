/*
 * Callback with no state that forwards an Int and a String unchanged to seriesScreenAction15.
 */
package com.dalrotix.app.ui.screens

internal class SeriesScreenLambda9 : Function2<Int, String, Unit> {
    override fun invoke(p1: Int, p2: String) = seriesScreenAction15(p1, p2)
}
