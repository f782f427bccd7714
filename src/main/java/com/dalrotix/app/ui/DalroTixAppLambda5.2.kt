package com.dalrotix.app.ui

import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

/**
 * Keeps model and state fixed at construction; every call forwards both unchanged.
 */
class DalroTixAppLambda5(
    val model: DalroTixViewModel,
    val state: DynamicFeaturedState
) : Function0<Unit> {
    override fun invoke() = DalroTixAppLambdas.lambda5(model, state)
}
