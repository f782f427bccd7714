/*
 * Callback for ending a slider seek that passes the duration, commit callback and position state
 * to PlayerSeekLambdas.releaseSeek.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableFloatState

internal class PlayerSeekReleaseLambda(
    private val safeDuration: Long,
    private val commitSeekToPlayer: (Long) -> Unit,
    private val seekPositionState: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        return PlayerSeekLambdas.releaseSeek( safeDuration, commitSeekToPlayer, seekPositionState)
    }
}
