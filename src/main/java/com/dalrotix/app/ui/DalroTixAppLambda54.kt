/*
 * Receives a nullable Boolean and forwards it, together with the captured LiveChannel state, to
 * DalroTixAppLambdas.lambda54.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.LiveChannel

class DalroTixAppLambda54(
    val state: MutableState<LiveChannel?>
) : Function1<Boolean?, Unit> {
    override fun invoke(p1: Boolean?) = DalroTixAppLambdas.lambda54(state, p1)
}
