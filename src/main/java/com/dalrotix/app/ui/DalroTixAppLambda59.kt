/*
 * Forwards a received FavoriteItem, together with the captured view model, to
 * DalroTixAppLambdas.lambda59.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class DalroTixAppLambda59(
    val model: DalroTixViewModel
) : Function1<FavoriteItem?, Unit> {
    override fun invoke(p1: FavoriteItem?) = DalroTixAppLambdas.lambda59(model, p1)
}
