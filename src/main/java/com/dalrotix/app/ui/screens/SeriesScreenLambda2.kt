/*
 * Callback with no arguments and no state that runs seriesScreenAction9 each time it is called.
 */
package com.dalrotix.app.ui.screens

internal class SeriesScreenLambda2 : () -> Unit {
    override fun invoke() = seriesScreenAction9()
}
