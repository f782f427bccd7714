/*
 * Adapts a view model and a Compose state into a String-and-Uri callback. Each call forwards all
 * four values to DalroTixAppHost.lambda78.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class DalroTixAppLambda78(
    private val viewModel: DalroTixViewModel,
    private val state: androidx.compose.runtime.MutableState<*>
) : (kotlin.String, android.net.Uri) -> kotlin.Unit {
    override fun invoke(p1: kotlin.String, p2: android.net.Uri) {
        return DalroTixAppHost.lambda78(viewModel, state, p1, p2)
    }
}
