package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Passes each Boolean to lambda21 along with the isSeeking holder, whose value type is nullable.
 */
class PlayerScreenKtExternalSyntheticLambda21(private val isSeeking: MutableState<Boolean?>) : Function1<Boolean, Any> { override fun invoke(bl: Boolean): Any = lambda21(isSeeking, bl) }
