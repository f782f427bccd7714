/*
 * A no-argument callback that passes both captured Boolean states, in constructor order, to
 * DalroTixAppLambdas.lambda6.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

class DalroTixAppLambda6(
    val firstState: MutableState<Boolean?>,
    val secondState: MutableState<Boolean?>
) : Function0<Unit> {
    override fun invoke() = DalroTixAppLambdas.lambda6(firstState, secondState)
}
