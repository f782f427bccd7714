/*
 * A Boolean callback: each value it receives is passed to setStateFlag with the captured
 * MutableState.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

public class DalroTixAppLambda3(
    private val state: MutableState<*>,
) : Function1<Boolean, Unit> {

    override fun invoke(value: Boolean) {
        return setStateFlag(state, value)
    }
}
