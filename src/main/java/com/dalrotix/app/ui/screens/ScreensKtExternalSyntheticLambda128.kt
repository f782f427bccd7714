package com.dalrotix.app.ui.screens

// Forwards the Boolean argument to the Screens.kt lambda body.
class ScreensKtExternalSyntheticLambda128 : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        // Captures nothing. A null or non-Boolean argument throws at the cast.
        return screensLambda128(value as Boolean)
    }
}
