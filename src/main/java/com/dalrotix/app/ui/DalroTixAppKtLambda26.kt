/*
 * Captures the inputs to recomposeDalroTixApp so that it can be run later as a Function2 over
 * Composer and Int.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.Composer
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel
import com.dalrotix.app.ui.viewmodel.ProfileViewModel

// Class: DalroTixAppKtLambda26
// Interfaces: Function2<Composer,Integer,Unit>

class DalroTixAppKtLambda26(
    @JvmField val isTV: Boolean,
    @JvmField val viewModel: DalroTixViewModel,
    @JvmField val profileViewModel: ProfileViewModel,
    @JvmField val changed: Int,
    @JvmField val default: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * Unlike DalroTixAppKtLambda27, this forwards to recomposeDalroTixApp; changed and default
     * stay fixed, while composer and force are supplied on each call.
     */
    override fun invoke(composer: Composer, force: Int): Unit =
        recomposeDalroTixApp(isTV, viewModel, profileViewModel, changed, default, composer, force)
}
