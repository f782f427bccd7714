/*
 * A no-argument callback that forwards its two captured MutableState holders, in constructor
 * order, to onBackRequest.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

public class DalroTixAppInnerLambda16(
    private val state: MutableState<*>,
    private val state1: MutableState<*>,
) : Function0<Unit> {

    override fun invoke() {
        return onBackRequest(state, state1)
    }
}
