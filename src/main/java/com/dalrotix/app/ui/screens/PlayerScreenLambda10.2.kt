/*
 * Callback that passes shared preferences and a state holding a nullable list of nullable strings
 * to PlayerScreenLambdas.lambda10 on each call.
 */
package com.dalrotix.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class PlayerScreenLambda10(
    private val preferences: SharedPreferences,
    private val state: MutableState<List<String?>?>
) : Function0<Unit> {
    override fun invoke(): Unit {
        return PlayerScreenLambdas.lambda10(preferences, state)
    }
}
