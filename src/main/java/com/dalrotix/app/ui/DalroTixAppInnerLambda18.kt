/*
 * A no-argument callback that passes its two captured MutableState holders, first then second, to
 * onCloseRequest.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

public class DalroTixAppInnerLambda18(
    private val state: MutableState<*>,
    private val state1: MutableState<*>,
) : Function0<Unit> {

    override fun invoke() {
        return onCloseRequest(state, state1)
    }
}
