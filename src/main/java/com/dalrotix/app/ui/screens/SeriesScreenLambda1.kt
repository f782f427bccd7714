/*
 * Callback with no arguments and no state that runs seriesScreenAction2 on every call.
 */
package com.dalrotix.app.ui.screens

internal class SeriesScreenLambda1 : () -> Unit {
    override fun invoke() = seriesScreenAction2()
}
