/*
 * Packages a no-argument action that passes a held ProfileViewModel and mutable state to
 * profileAction.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import com.dalrotix.app.ui.viewmodel.ProfileViewModel

class DalroTixAppKtExternalSyntheticLambda6(
    @JvmField val viewModel: ProfileViewModel,
    @JvmField val state: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return profileAction(viewModel, state)
    }
}
