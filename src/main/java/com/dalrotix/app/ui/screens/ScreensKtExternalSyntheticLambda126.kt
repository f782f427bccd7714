package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.LiveChannel

// Forwards to the Screens.kt lambda body with the captured channel and callbacks.
class ScreensKtExternalSyntheticLambda126(
    val firstAction: Function1<*, *>,
    val channel: LiveChannel,
    val secondAction: Function3<*, *, *, *>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Takes no arguments; the channel and both callbacks are fixed at construction.
        return screensLambda126(firstAction, channel, secondAction)
    }
}
