/*
 * Captures only a view model and forwards it, with each SeriesItem it receives, to
 * DalroTixAppHost.lambda8.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class DalroTixAppLambda8(
    private val viewModel: DalroTixViewModel
) : (com.dalrotix.app.data.model.SeriesItem) -> kotlin.Unit {
    override fun invoke(p1: com.dalrotix.app.data.model.SeriesItem) {
        return DalroTixAppHost.lambda8(viewModel, p1)
    }
}
