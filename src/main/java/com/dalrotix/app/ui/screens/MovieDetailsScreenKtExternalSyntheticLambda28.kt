/*
 * On each toggle, forwards three captured MutableState values and the Boolean toggle value to
 * unlockSourcePickerOnToggle; a null or non-Boolean argument throws on the cast.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/** Toggle lambda of the unlock source picker. */
class MovieDetailsScreenKtExternalSyntheticLambda28(
    @JvmField val firstState: MutableState<*>,
    @JvmField val secondState: MutableState<*>,
    @JvmField val thirdState: MutableState<*>,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        return unlockSourcePickerOnToggle(firstState, secondState, thirdState, o as Boolean)
    }
}
