package com.dalrotix.app.ui.screens

// Holds the captured callback and forwards the Boolean argument to the Screens.kt lambda body.
class ScreensKtExternalSyntheticLambda117(
    val callback: Function0<*>
) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        // A null or non-Boolean argument throws at the cast.
        return screensLambda117(callback, value as Boolean)
    }
}
