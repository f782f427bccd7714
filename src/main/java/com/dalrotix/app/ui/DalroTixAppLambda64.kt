/*
 * Takes two nullable strings and forwards them in their received order, with the captured view
 * model placed first, to DalroTixAppLambdas.lambda64.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class DalroTixAppLambda64(
    val model: DalroTixViewModel
) : Function2<String?, String?, Unit> {
    override fun invoke(p1: String?, p2: String?) = DalroTixAppLambdas.lambda64(model, p1, p2)
}
