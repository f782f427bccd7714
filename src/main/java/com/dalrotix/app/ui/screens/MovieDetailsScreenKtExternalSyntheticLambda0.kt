/*
 * Holds two focus requesters and forwards them, with the incoming FocusProperties, to
 * fixedActionsPrimaryFocusProperties.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/** Focus properties lambda of the fixed action buttons. */
class MovieDetailsScreenKtExternalSyntheticLambda0(
    @JvmField val firstRequester: FocusRequester,
    @JvmField val secondRequester: FocusRequester,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        // Requesters are passed in field order, and an argument that is not a FocusProperties
        // throws ClassCastException before the target runs.
        return fixedActionsPrimaryFocusProperties(firstRequester, secondRequester, o as FocusProperties)
    }
}
