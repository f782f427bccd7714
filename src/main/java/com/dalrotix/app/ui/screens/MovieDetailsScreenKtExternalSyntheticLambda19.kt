/*
 * Receives each new text and stores it in the captured MutableState; input that is not a String throws on the cast.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/** Text change lambda of the unlock source picker. */
class MovieDetailsScreenKtExternalSyntheticLambda19(
    @JvmField val state: MutableState<*>,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        (state as MutableState<String>).value = o as String
        return Unit
    }
}
