/*
 * Captures two actions, the view model and two ints. When invoked, it forwards them with the given
 * Composer and flags to ProfileScreenContent$lambda$50.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

import com.dalrotix.app.ui.viewmodel.ProfileViewModel

class ProfileScreenKtExternalSyntheticLambda3(
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val viewModel: ProfileViewModel,
    val changed: Int,
    val defaults: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, flags: Int) {
        `ProfileScreenContent$lambda$50`(firstAction, secondAction, viewModel, changed, defaults, composer, flags)
    }
}
