/*
 * Binds saveProfile to a view model as a no-argument function.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.ProfileViewModel

private class ProfileSaveLambda(
    private val model: ProfileViewModel,
) : () -> Unit {
    override fun invoke() = saveProfile(model)
}
