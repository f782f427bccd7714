/*
 * No-argument function that hands its captured MutableState to toggleState and returns the result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class ScreensKtExternalSyntheticLambda110(
    @JvmField val state: MutableState<*>
) : () -> Any? {

    override fun invoke(): Any? {
        return toggleState(state)
    }
}
