/*
 * Passes each nullable Int, null included, unchanged to onPageChanged.
 */
package com.dalrotix.app.ui.screens

internal class PlayerScreenLambda6 : Function1<Int?, Unit> {
    override operator fun invoke(value: Int?) {
        onPageChanged(value)
    }
}
