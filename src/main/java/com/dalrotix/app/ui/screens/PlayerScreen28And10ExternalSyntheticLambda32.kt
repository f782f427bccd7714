/*
 * Turns a MutableState into a one-argument function that forwards the state and its Boolean
 * argument to PlayerScreen28And10.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

public class PlayerScreen28And10ExternalSyntheticLambda32(@JvmField val mutableState: MutableState<*>) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return PlayerScreen28And10.r8Lambda_L_ZYsy_dFjy2DcO3OKOxnkqxfw8(mutableState, obj as Boolean)
    }
}
