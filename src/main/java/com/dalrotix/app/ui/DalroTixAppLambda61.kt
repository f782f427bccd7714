/*
 * A no-argument callback that hands its captured String state to DalroTixAppLambdas.lambda61.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

class DalroTixAppLambda61(
    val state: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() = DalroTixAppLambdas.lambda61(state)
}
