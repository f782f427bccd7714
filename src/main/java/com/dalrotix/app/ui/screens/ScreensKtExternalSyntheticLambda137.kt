package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.GlobalAddon

// Forwards the addon argument to the Screens.kt lambda body.
class ScreensKtExternalSyntheticLambda137 : Function1<Any?, Any?> {

    override fun invoke(addon: Any?): Any? {
        // Holds no state. Anything other than a non-null GlobalAddon throws at the cast.
        return screensLambda137(addon as GlobalAddon)
    }
}
