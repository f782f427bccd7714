/*
 * Binds logoutProfile to a view model and a context as a no-argument function.
 */
package com.dalrotix.app.ui

import android.content.Context
import com.dalrotix.app.ui.viewmodel.ProfileViewModel

private class ProfileLogoutLambda(
    private val model: ProfileViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() = logoutProfile(model, context)
}
