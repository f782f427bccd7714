/*
 * A no-argument callback that passes its single captured MutableState to onStateToggle.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

public class DalroTixAppInnerLambda21(
    private val state: MutableState<*>,
) : Function0<Unit> {

    override fun invoke() {
        return onStateToggle(state)
    }
}
