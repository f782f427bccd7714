/*
 * Adapts one MutableState into a Boolean-taking function that forwards to PlayerScreen28And10.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

public class PlayerScreen28And10ExternalSyntheticLambda4(@JvmField val mutableState: MutableState<*>) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return PlayerScreen28And10.r8Lambda_PTOIHSTeiKP68sterfgHRKyIdUc(mutableState, obj as Boolean)
    }
}
