/*
 * Receives each new text and hands it, with the captured MutableState, to
 * unlockSourcePickerOnTextChange; input that is not a String throws on the cast.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/** Text change lambda of the unlock source picker. */
class MovieDetailsScreenKtExternalSyntheticLambda19(
    @JvmField val state: MutableState<*>,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        return unlockSourcePickerOnTextChange(state, o as String)
    }
}
