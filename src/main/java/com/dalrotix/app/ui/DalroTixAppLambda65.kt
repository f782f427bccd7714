/*
 * Passes a received nullable string and the captured view model to DalroTixAppLambdas.lambda65.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class DalroTixAppLambda65(
    val model: DalroTixViewModel
) : Function1<String?, Unit> {
    override fun invoke(p1: String?) = DalroTixAppLambdas.lambda65(model, p1)
}
