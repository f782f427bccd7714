/*
 * Wraps a MutableState as a one-argument function that forwards it, with the Boolean argument, to
 * PlayerScreen28And10.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

public class PlayerScreen28And10ExternalSyntheticLambda26(@JvmField val mutableState: MutableState<*>) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return PlayerScreen28And10.r8Lambda_swtyA6h5ev2V1G_gAY0Ny6Rfxf0(mutableState, obj as Boolean)
    }
}
