package com.dalrotix.app.ui.screens

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

/** Passes the captured scope, scroll state and the boolean argument on to [movieDetailsLambda8]. */
class MovieDetailsScreenKtExternalSyntheticLambda8(
    val coroutineScope: CoroutineScope,
    val scrollState: ScrollState
) : (Boolean) -> Any? {

    override fun invoke(value: Boolean): Any? {
        // CoroutineScope and scrollState are fixed at construction; only value changes between
        // calls.
        return movieDetailsLambda8(coroutineScope, scrollState, value)
    }
}
