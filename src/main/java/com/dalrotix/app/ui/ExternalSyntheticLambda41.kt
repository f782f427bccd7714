/*
 * On a no-argument call, passes both captured states, first then second, to closeDetails and
 * returns its result.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

internal class ExternalSyntheticLambda41(  private val firstState: MutableState<*>,  private val secondState: MutableState<*>) : Function0<Any> {  public override fun invoke(): Any {    return closeDetails(firstState, secondState)  }}
