package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

// Forwards the Boolean argument and the captured state to the Screens.kt lambda body, which stores it.
class ScreensKtExternalSyntheticLambda125(
    val state: MutableState<*>
) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        // The captured state comes first, then the Boolean. A non-Boolean argument throws.
        return screensLambda125(state, value as Boolean)
    }
}
