/*
 * Binds a view model and one catalog entry into a no-argument callback that calls
 * DalroTixAppLambdas.lambda66 with both.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class DalroTixAppLambda66(
    val model: DalroTixViewModel,
    val entry: NormalizedCatalogEntry
) : Function0<Unit> {
    override fun invoke() = DalroTixAppLambdas.lambda66(model, entry)
}
