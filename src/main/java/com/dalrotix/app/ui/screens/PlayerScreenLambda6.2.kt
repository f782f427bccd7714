/*
 * Track-option predicate like PlayerScreenLambda0, but tested by PlayerScreenLambdas.lambda6.
 */
package com.dalrotix.app.ui.screens

internal class PlayerScreenLambda6 : Function1<PlayerTrackOption, Boolean> {
    override fun invoke(it: PlayerTrackOption): Boolean {
        return PlayerScreenLambdas.lambda6(it)
    }
}
