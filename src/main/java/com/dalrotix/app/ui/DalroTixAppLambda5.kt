/*
 * Adapts tab selection to onNavTabSelected by capturing a flag, the view model, a function, ten
 * MutableState holders and one MutableIntState. The second class wraps a view model and a
 * DynamicFeaturedState into a no-argument callback that delegates to DalroTixAppLambdas.lambda5.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel
import com.dalrotix.app.data.model.DynamicFeaturedState

public class DalroTixAppLambda5(
    private val enabled: Boolean,
    private val model: DalroTixViewModel,
    private val function: Function0<*>,
    private val state: MutableState<*>,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
    private val state5: MutableState<*>,
    private val state6: MutableState<*>,
    private val state7: MutableState<*>,
    private val state8: MutableState<*>,
    private val state9: MutableState<*>,
    private val state10: MutableIntState,
) : Function1<AppNavTab, Unit> {

    override fun invoke(tab: AppNavTab) {
        // Arguments are positional, so their order must match the parameter list of
        // onNavTabSelected exactly, with the selected tab last.
        return onNavTabSelected(
            enabled, model, function, state, state1, state2, state3, state4, state5,
            state6, state7, state8, state9, state10, tab
        )
    }
}

class DalroTixAppOpenDynamicFeaturedLambda(
    val model: DalroTixViewModel,
    val state: DynamicFeaturedState
) : Function0<Unit> {
    /**
     * The expression body must yield Unit to satisfy the Function0<Unit> override, so lambda5 has
     * to return Unit.
     */
    override fun invoke() = DalroTixAppLambdas.lambda5(model, state)
}
