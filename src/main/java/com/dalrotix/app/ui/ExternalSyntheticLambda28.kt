/*
 * When invoked with no arguments, it calls dismissDialog on the captured state.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

internal class ExternalSyntheticLambda28(private val state: MutableState<*>) : Function0<Any> {  public override fun invoke(): Any {    return dismissDialog(state)  }}
