/*
 * A no-argument callback that forwards its two captured MutableState holders, in constructor
 * order, to onCancelRequest.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

public class DalroTixAppInnerLambda24(
    private val state: MutableState<*>,
    private val state1: MutableState<*>,
) : Function0<Unit> {

    override fun invoke() {
        return onCancelRequest(state, state1)
    }
}
