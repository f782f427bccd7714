/*
 * Wraps two MutableState holders in a no-argument callback that forwards both, in constructor
 * order, to onDismissRequest.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

public class DalroTixAppInnerLambda12(
    private val state: MutableState<*>,
    private val state1: MutableState<*>,
) : Function0<Unit> {

    override fun invoke() {
        return onDismissRequest(state, state1)
    }
}
