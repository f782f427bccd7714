/*
 * Binds SharedPreferences and a MutableState<Boolean> into a no-argument callback;
 * ProfileCallback9 takes the same pair and also receives a Boolean.
 */
package com.dalrotix.app.ui.screens

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

class ProfileCallback8(@JvmField val preferences: SharedPreferences, @JvmField val state: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        return `ProfileScreenKt$ProfileScreen$5`.`$r8$lambda$vcfKWu6g3kNB_1Icxc7sGSxyR_8`(preferences, state)
    }
}
