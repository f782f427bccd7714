/*
 * Captures a view model and a Compose state, like the lambda76 wrapper, but sends each two-String
 * call to DalroTixAppHost.lambda80 instead.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class DalroTixAppLambda80(
    private val viewModel: DalroTixViewModel,
    private val state: androidx.compose.runtime.MutableState<*>
) : (kotlin.String, kotlin.String) -> kotlin.Unit {
    override fun invoke(p1: kotlin.String, p2: kotlin.String) {
        return DalroTixAppHost.lambda80(viewModel, state, p1, p2)
    }
}
