/*
 * Packages a no-argument action that passes a held DalroTixViewModel and mutable state to
 * viewModelAction.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class DalroTixAppKtExternalSyntheticLambda7(
    @JvmField val viewModel: DalroTixViewModel,
    @JvmField val state: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return viewModelAction(viewModel, state)
    }
}
