/*
 * Captures a MutableIntState, a MutableFloatState and a MutableState. Each call unboxes its
 * argument as Float and passes it, after the three states, to PlayerScreen28And10.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

public class PlayerScreen28And10ExternalSyntheticLambda7(@JvmField val mutableIntState: MutableIntState, @JvmField val mutableFloatState: MutableFloatState, @JvmField val mutableState: MutableState<*>) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return PlayerScreen28And10.r8Lambda_8tu4qoRU_r8KZrC39cY9A5zRYy8(mutableIntState, mutableFloatState, mutableState, obj as Float)
    }
}
