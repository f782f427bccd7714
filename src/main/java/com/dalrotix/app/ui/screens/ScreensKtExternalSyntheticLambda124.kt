package com.dalrotix.app.ui.screens

// Forwards to the Screens.kt lambda body with the captured list.
class ScreensKtExternalSyntheticLambda124(
    val items: List<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Passes the captured list itself, so later changes to it are visible.
        return screensLambda124(items)
    }
}
