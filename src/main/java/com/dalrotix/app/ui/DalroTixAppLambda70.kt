/*
 * A no-argument callback that hands its captured Long state to DalroTixAppLambdas.lambda70.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

class DalroTixAppLambda70(
    val state: MutableState<Long?>
) : Function0<Unit> {
    override fun invoke() = DalroTixAppLambdas.lambda70(state)
}
