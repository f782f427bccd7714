/*
 * Holds two focus requesters and forwards them, with the incoming FocusProperties, to
 * unlockSourcePickerFocusProperties.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/** Focus properties lambda of the unlock source picker. */
class MovieDetailsScreenKtExternalSyntheticLambda14(
    @JvmField val firstRequester: FocusRequester,
    @JvmField val secondRequester: FocusRequester,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        // Argument order follows field order, and an argument that is not a FocusProperties throws
        // ClassCastException.
        return unlockSourcePickerFocusProperties(firstRequester, secondRequester, o as FocusProperties)
    }
}
