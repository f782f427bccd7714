/*
 * Binds SharedPreferences and a MutableState<Boolean> into a Boolean callback; each call passes
 * both captured values plus the incoming enabled flag to a static handler.
 */
package com.dalrotix.app.ui.screens

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

class ProfileCallback9(@JvmField val preferences: SharedPreferences, @JvmField val state: MutableState<Boolean>) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        return `ProfileScreenKt$ProfileScreen$5`.`$r8$lambda$pXo6c9JzPlj7GP_cZChm4INiowQ`(preferences, state, enabled)
    }
}
