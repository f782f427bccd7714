/*
 * Binds a Context and an AppUpdateUiState into a no-argument callback; the state is a plain value
 * fixed when the callback is built.
 */
package com.dalrotix.app.ui.screens

import android.content.Context

import com.dalrotix.app.util.AppUpdateUiState

class ProfileCallback17(@JvmField val context: Context, @JvmField val state: AppUpdateUiState) : Function0<Unit> {
    override fun invoke() {
        return `ProfileScreenKt$ProfileScreen$5`.`$r8$lambda$zJX_gP3D65z7bAHcrPh8ilGIauM`(context, state)
    }
}
