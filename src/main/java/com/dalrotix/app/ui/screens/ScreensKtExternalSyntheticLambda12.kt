package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState

// Forwards to the Screens.kt lambda body with the captured list state.
class ScreensKtExternalSyntheticLambda12(
    val listState: LazyListState
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Each call passes the same captured LazyListState instance.
        return screensLambda12(listState)
    }
}
