/*
 * On a no-argument call, passes both captured states, first then second, to closePlayer and
 * returns its result.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

internal class ExternalSyntheticLambda42(  private val firstState: MutableState<*>,  private val secondState: MutableState<*>) : Function0<Any> {  public override fun invoke(): Any {    return closePlayer(firstState, secondState)  }}
