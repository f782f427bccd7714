package com.dalrotix.app.ui

import androidx.compose.runtime.Composer
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel
import com.dalrotix.app.ui.viewmodel.ProfileViewModel

// Class: DalroTixAppKtLambda27
// Interfaces: Function2<Composer,Integer,Unit>

class DalroTixAppKtLambda27(
    @JvmField val isTV: Boolean,
    @JvmField val viewModel: DalroTixViewModel,
    @JvmField val profileViewModel: ProfileViewModel,
    @JvmField val changed: Int,
    @JvmField val default: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * Same captured values as the recomposeDalroTixApp builder, but this forwards to
     * recomposeDalroTixAppBranch. Keep the two distinct when editing.
     */
    override fun invoke(composer: Composer, force: Int): Unit =
        recomposeDalroTixAppBranch(isTV, viewModel, profileViewModel, changed, default, composer, force)
}
