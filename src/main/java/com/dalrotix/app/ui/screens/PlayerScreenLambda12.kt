/*
 * Callback bound to one SettingsTab that hands it, with a nullable SettingsTab state, to
 * PlayerScreenLambdas.lambda12.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PlayerScreenLambda12(
    private val tab: SettingsTab,
    private val state: MutableState<SettingsTab?>
) : Function0<Unit> {
    override fun invoke(): Unit {
        return PlayerScreenLambdas.lambda12(tab, state)
    }
}
