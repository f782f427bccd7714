/*
 * A no-argument callback that hands the captured view model to DalroTixAppLambdas.lambda67.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class DalroTixAppLambda67(
    val model: DalroTixViewModel
) : Function0<Unit> {
    override fun invoke() = DalroTixAppLambdas.lambda67(model)
}
