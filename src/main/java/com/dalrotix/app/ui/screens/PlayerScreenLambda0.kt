/*
 * Predicate on a track option that leaves its test to PlayerScreenLambdas.lambda0.
 */
package com.dalrotix.app.ui.screens

internal class PlayerScreenLambda0 : Function1<PlayerTrackOption, Boolean> {
    override fun invoke(it: PlayerTrackOption): Boolean {
        return PlayerScreenLambdas.lambda0(it)
    }
}
