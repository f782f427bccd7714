/*
 * A no-argument callback that hands its captured Boolean state to DalroTixAppLambdas.lambda51.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

class DalroTixAppLambda51(
    val state: MutableState<Boolean?>
) : Function0<Unit> {
    override fun invoke() = DalroTixAppLambdas.lambda51(state)
}
