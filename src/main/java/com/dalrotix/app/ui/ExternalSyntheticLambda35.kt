/*
 * Captures three Compose states and one integer state, and on a no-argument call passes all four,
 * in that order, to resetPlayerState.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ExternalSyntheticLambda35(  private val firstState: MutableState<*>,  private val secondState: MutableState<*>,  private val thirdState: MutableState<*>,  private val intState: MutableIntState) : Function0<Any> {  public override fun invoke(): Any {    return resetPlayerState(firstState, secondState, thirdState, intState)  }}
