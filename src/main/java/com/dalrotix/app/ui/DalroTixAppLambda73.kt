package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

/**
 * Holds only the view model; each call runs DalroTixAppHost.lambda73 with it.
 */
class DalroTixAppLambda73(
    private val viewModel: DalroTixViewModel
) : () -> kotlin.Unit {
    override fun invoke() {
        return DalroTixAppHost.lambda73(viewModel)
    }
}
