/*
 * Captures a view model and a MutableState once, and each invoke passes that same pair to
 * onViewModelStateAction, returning Unit.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

public class DalroTixAppInnerLambda11(
    private val model: DalroTixViewModel,
    private val state: MutableState<*>,
) : Function0<Unit> {

    override fun invoke() {
        return onViewModelStateAction(model, state)
    }
}
