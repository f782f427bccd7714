/*
 * Passes the Boolean it receives, with the captured state, to setExpanded and returns the result.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

internal class ExternalSyntheticLambda43(private val state: MutableState<*>) : Function1<Boolean, Any> {  public override fun invoke(value: Boolean): Any {    return setExpanded(state, value)  }}
