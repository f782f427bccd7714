/*
 * Captures a Function0, a MutableIntState and two MutableState values, so that a no-argument call
 * passes all four, in that order, to PlayerScreen28And10.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

public class PlayerScreen28And10ExternalSyntheticLambda24(@JvmField val function0: Function0<*>, @JvmField val mutableIntState: MutableIntState, @JvmField val mutableState: MutableState<*>, @JvmField val mutableState2: MutableState<*>) : Function0<Any?> {

    override fun invoke(): Any? {
        return PlayerScreen28And10.r8Lambda_tDRsvw1PRRCCbigYr3xEFSAJO_E(function0, mutableIntState, mutableState, mutableState2)
    }
}
