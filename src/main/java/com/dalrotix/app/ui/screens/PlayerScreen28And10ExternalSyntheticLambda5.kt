/*
 * Captures a MutableIntState and a MutableState. The no-argument call hands both, in that order,
 * to PlayerScreen28And10 and returns its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

public class PlayerScreen28And10ExternalSyntheticLambda5(@JvmField val mutableIntState: MutableIntState, @JvmField val mutableState: MutableState<*>) : Function0<Any?> {

    override fun invoke(): Any? {
        return PlayerScreen28And10.r8Lambda_Q1Cq4VGX5EhIAYEVO8Uz5s3IIA8(mutableIntState, mutableState)
    }
}
