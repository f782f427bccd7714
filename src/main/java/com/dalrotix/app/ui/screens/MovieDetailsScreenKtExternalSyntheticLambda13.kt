/*
 * A no-argument action that calls webViewLayerAction with the captured Context and MutableState
 * and returns whatever that function returns.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

/** Action lambda of the web view layer. */
class MovieDetailsScreenKtExternalSyntheticLambda13(
    @JvmField val context: Context,
    @JvmField val state: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return webViewLayerAction(context, state)
    }
}
