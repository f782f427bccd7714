package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.Playlist

// Forwards the playlist argument to the Screens.kt lambda body.
class ScreensKtExternalSyntheticLambda136 : Function1<Any?, Any?> {

    override fun invoke(playlist: Any?): Any? {
        // Captures nothing. Anything other than a non-null Playlist throws at the cast.
        return screensLambda136(playlist as Playlist)
    }
}
