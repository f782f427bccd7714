/*
 * Binds submitProfile to a view model and a UI state holder as a no-argument function. It forwards
 * the State wrapper itself rather than its current value.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.State
import com.dalrotix.app.ui.viewmodel.ProfileUiState
import com.dalrotix.app.ui.viewmodel.ProfileViewModel

private class ProfileSubmitLambda(
    private val model: ProfileViewModel,
    private val state: State<ProfileUiState>,
) : () -> Unit {
    override fun invoke() = submitProfile(model, state)
}
