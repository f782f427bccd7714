package com.dalrotix.app.ui.viewmodel

/**
 * Exposes DalroTixViewModel.syntheticLambda0 as a no-argument function value.
 */
class DalroTixViewModelExternalSyntheticLambda0 : Function0<Any?> {
    override fun invoke(): Any? {
        return DalroTixViewModel.syntheticLambda0()
    }
}
