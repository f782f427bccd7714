/*
 * Function object that takes a slider position value and forwards it to
 * PlayerSeekLambdas.seekPosition, together with the seek trigger, held-key flag, seeking flag and
 * position states.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class PlayerSeekPositionLambda(
    private val dpadSeekTrigger: MutableIntState,
    private val isRemoteKeyHeldSeeking: MutableState<*>,
    private val userIsSeeking: MutableState<*>,
    private val seekPositionState: MutableFloatState
) : (Float) -> Unit {
    override fun invoke(p1: Float) {
        return PlayerSeekLambdas.seekPosition( dpadSeekTrigger, isRemoteKeyHeldSeeking, userIsSeeking, seekPositionState, p1)
    }
}
