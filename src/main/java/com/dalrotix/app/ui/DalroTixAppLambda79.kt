/*
 * Binds a view model and a Compose state into a callback that takes four strings. Each call
 * forwards the captured pair and the strings, kept in p1-to-p4 order, to DalroTixAppHost.lambda79.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class DalroTixAppLambda79(
    private val viewModel: DalroTixViewModel,
    private val state: androidx.compose.runtime.MutableState<*>
) : (kotlin.String, kotlin.String, kotlin.String, kotlin.String) -> kotlin.Unit {
    override fun invoke(
        p1: kotlin.String,
        p2: kotlin.String,
        p3: kotlin.String,
        p4: kotlin.String
    ) {
        return DalroTixAppHost.lambda79(viewModel, state, p1, p2, p3, p4)
    }
}
