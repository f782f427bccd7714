/*
 * Holds two focus requesters and forwards them, with the incoming FocusProperties, to
 * fixedActionsSecondaryFocusProperties.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/** Second focus properties lambda of the fixed action buttons. */
class MovieDetailsScreenKtExternalSyntheticLambda1(
    @JvmField val firstRequester: FocusRequester,
    @JvmField val secondRequester: FocusRequester,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        // The cast runs before the call, so an argument that is not a FocusProperties throws
        // ClassCastException and the target is never reached.
        return fixedActionsSecondaryFocusProperties(firstRequester, secondRequester, o as FocusProperties)
    }
}
