/*
 * Packs a callback and three Compose state holders into a no-argument function object that, when
 * invoked, passes all four unchanged to PlayerScreenSection10.lambda9.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class PlayerScreenLambda9(
    private val callback: () -> Unit,
    private val intState: MutableIntState,
    private val stateA: MutableState<Boolean>,
    private val stateB: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() { PlayerScreenSection10.lambda9(callback, intState, stateA, stateB) }
}
