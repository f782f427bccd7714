package com.dalrotix.app.ui.screens

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Runs lambda16 on demand with the captured orientation flag, a nullable Activity and a Compose
 * state that holds a nullable Context.
 */
class PlayerScreenKtExternalSyntheticLambda16(private val isLandscape: Boolean, private val activity: Activity?, private val context: MutableState<Context?>) : Function0<Any> {
    override fun invoke(): Any = lambda16(isLandscape, activity, context)
}
