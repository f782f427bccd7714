/*
 * Same inputs as PlayerScreenLambda10, but sent to PlayerScreenLambdas.lambda11; each call
 * forwards the stored preferences and list state unchanged.
 */
package com.dalrotix.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class PlayerScreenLambda11(
    private val preferences: SharedPreferences,
    private val state: MutableState<List<String?>?>
) : Function0<Unit> {
    override fun invoke(): Unit {
        return PlayerScreenLambdas.lambda11(preferences, state)
    }
}
