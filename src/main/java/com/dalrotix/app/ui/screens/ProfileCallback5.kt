/*
 * Binds a ProfileViewModel and a Context into a no-argument callback; ProfileCallback7 captures
 * the same pair but uses another handler.
 */
package com.dalrotix.app.ui.screens

import android.content.Context

import com.dalrotix.app.ui.viewmodel.ProfileViewModel

class ProfileCallback5(@JvmField val model: ProfileViewModel, @JvmField val context: Context) : Function0<Unit> {
    override fun invoke() {
        return `ProfileScreenKt$ProfileScreen$5`.`$r8$lambda$D28hYl_oLEwptLAbS7Ifi0hCoyw`(model, context)
    }
}
