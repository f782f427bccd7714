/*
 * Pairs SharedPreferences with a string state to form a one-string callback. It passes both, plus
 * the argument, to ProfileScreen$lambda$22$lambda$21$lambda$14.
 */
package com.dalrotix.app.ui.screens

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

class ProfileScreenKtProfileScreen5ExternalSyntheticLambda12(
    val preferences: SharedPreferences,
    val state: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(value: String) {
        `ProfileScreen$lambda$22$lambda$21$lambda$14`(preferences, state, value)
    }
}
