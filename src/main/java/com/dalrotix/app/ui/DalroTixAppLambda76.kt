/*
 * Turns a view model and a Compose state into a two-String callback. Each call hands them and both
 * strings, in order, to DalroTixAppHost.lambda76.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class DalroTixAppLambda76(
    private val viewModel: DalroTixViewModel,
    private val state: androidx.compose.runtime.MutableState<*>
) : (kotlin.String, kotlin.String) -> kotlin.Unit {
    override fun invoke(p1: kotlin.String, p2: kotlin.String) {
        return DalroTixAppHost.lambda76(viewModel, state, p1, p2)
    }
}
