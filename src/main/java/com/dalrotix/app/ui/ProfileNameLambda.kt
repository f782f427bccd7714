/*
 * Binds updateProfileName to a view model as a one-string function that passes each value straight
 * through.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.ProfileViewModel

private class ProfileNameLambda(
    private val model: ProfileViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = updateProfileName(model, value)
}
