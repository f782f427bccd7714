/*
 * Holds four focus requesters and passes them, in field order, with the incoming FocusProperties
 * to sourceActionExtendedFocusProperties.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/** Focus properties lambda of a source action button with four neighbours. */
class MovieDetailsScreenKtExternalSyntheticLambda27(
    @JvmField val firstRequester: FocusRequester,
    @JvmField val secondRequester: FocusRequester,
    @JvmField val thirdRequester: FocusRequester,
    @JvmField val fourthRequester: FocusRequester,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        // Reordering the fields would change which parameter each requester fills, and an argument
        // that is not a FocusProperties throws ClassCastException.
        return sourceActionExtendedFocusProperties(firstRequester, secondRequester, thirdRequester, fourthRequester, o as FocusProperties)
    }
}
