/*
 * Forwards a received nullable Boolean, together with the captured Long state, to
 * DalroTixAppLambdas.lambda56.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

class DalroTixAppLambda56(
    val state: MutableState<Long?>
) : Function1<Boolean?, Unit> {
    override fun invoke(p1: Boolean?) = DalroTixAppLambdas.lambda56(state, p1)
}
