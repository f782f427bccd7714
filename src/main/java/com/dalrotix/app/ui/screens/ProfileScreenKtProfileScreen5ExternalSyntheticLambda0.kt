/*
 * Binds a view model and a Context into a no-argument action that forwards both to
 * ProfileScreen$lambda$8$lambda$5.
 */
package com.dalrotix.app.ui.screens

import android.content.Context

import com.dalrotix.app.ui.viewmodel.ProfileViewModel

class ProfileScreenKtProfileScreen5ExternalSyntheticLambda0(
    val viewModel: ProfileViewModel,
    val context: Context,
) : () -> Unit {

    override fun invoke() {
        `ProfileScreen$lambda$8$lambda$5`(viewModel, context)
    }
}
