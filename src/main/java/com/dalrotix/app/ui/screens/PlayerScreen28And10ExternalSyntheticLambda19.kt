/*
 * Binds one MutableState into a one-argument function that forwards the state and a Boolean
 * argument to PlayerScreen28And10.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

public class PlayerScreen28And10ExternalSyntheticLambda19(@JvmField val mutableState: MutableState<*>) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return PlayerScreen28And10.r8Lambda_OYBhIH8TAET9nXEcXDT588M_iu8(mutableState, obj as Boolean)
    }
}
