package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

/**
 * Same shape as DalroTixAppLambda8, but it forwards to lambda82 instead.
 */
class DalroTixAppLambda82(
    private val viewModel: DalroTixViewModel
) : (com.dalrotix.app.data.model.SeriesItem) -> kotlin.Unit {
    override fun invoke(p1: com.dalrotix.app.data.model.SeriesItem) {
        return DalroTixAppHost.lambda82(viewModel, p1)
    }
}
