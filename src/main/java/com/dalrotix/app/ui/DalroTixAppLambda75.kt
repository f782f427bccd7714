/*
 * Captures a view model and a Compose state, so that each no-argument call forwards both to
 * DalroTixAppHost.lambda75.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class DalroTixAppLambda75(
    private val viewModel: DalroTixViewModel,
    private val state: androidx.compose.runtime.MutableState<*>
) : () -> kotlin.Unit {
    override fun invoke() {
        return DalroTixAppHost.lambda75(viewModel, state)
    }
}
