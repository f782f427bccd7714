/*
 * A no-argument callback that binds a view model and a DynamicFeaturedState when constructed, then
 * hands that same pair to onFeaturedStateAction on every call.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

public class DalroTixAppInnerLambda10(
    private val model: DalroTixViewModel,
    private val state: DynamicFeaturedState,
) : Function0<Unit> {

    override fun invoke() {
        return onFeaturedStateAction(model, state)
    }
}
