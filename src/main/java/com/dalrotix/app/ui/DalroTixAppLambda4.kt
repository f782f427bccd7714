/*
 * A no-argument callback that passes its two captured MutableState holders, in constructor order,
 * to dismissOverlay.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

public class DalroTixAppLambda4(
    private val state: MutableState<*>,
    private val state1: MutableState<*>,
) : Function0<Unit> {

    override fun invoke() {
        return dismissOverlay(state, state1)
    }
}
