/*
 * Captures three focus requesters and passes them, in field order, with the received
 * FocusProperties to sourceActionFocusProperties, so reordering the fields would change which
 * parameter each requester fills.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/** Focus properties lambda of a source action button. */
class MovieDetailsScreenKtExternalSyntheticLambda10(
    @JvmField val firstRequester: FocusRequester,
    @JvmField val secondRequester: FocusRequester,
    @JvmField val thirdRequester: FocusRequester,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        return sourceActionFocusProperties(firstRequester, secondRequester, thirdRequester, o as FocusProperties)
    }
}
