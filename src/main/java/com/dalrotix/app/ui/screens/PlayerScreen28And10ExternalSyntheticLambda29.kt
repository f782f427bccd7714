/*
 * A one-argument function over a stored MutableState: the argument, unboxed as Boolean, goes with
 * the state to PlayerScreen28And10.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

public class PlayerScreen28And10ExternalSyntheticLambda29(@JvmField val mutableState: MutableState<*>) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return PlayerScreen28And10.r8Lambda_9BagtQ56xxI1xuKwa8awoPz03f4(mutableState, obj as Boolean)
    }
}
