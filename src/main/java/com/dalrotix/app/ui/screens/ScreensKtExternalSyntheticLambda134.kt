package com.dalrotix.app.ui.screens

// Forwards to the Screens.kt lambda body.
class ScreensKtExternalSyntheticLambda134 : Function0<Any?> {

    override fun invoke(): Any? {
        // Holds no state, so one instance can serve every call.
        return screensLambda134()
    }
}
