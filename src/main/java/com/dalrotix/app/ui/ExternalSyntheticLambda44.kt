/*
 * When invoked with no arguments, it calls closeSearch on the captured state.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

internal class ExternalSyntheticLambda44(private val state: MutableState<*>) : Function0<Any> {  public override fun invoke(): Any {    return closeSearch(state)  }}
