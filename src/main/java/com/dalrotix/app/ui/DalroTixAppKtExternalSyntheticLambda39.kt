/*
 * Supplies a focus-properties block that passes two focus requesters and the FocusProperties to
 * linkFocusRequesters. The requesters are fixed at construction, so each invocation works on the
 * same pair.
 */
package com.dalrotix.app.ui

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class DalroTixAppKtExternalSyntheticLambda39(
    @JvmField val firstRequester: FocusRequester,
    @JvmField val secondRequester: FocusRequester
) : Function1<FocusProperties, Any?> {

    override fun invoke(properties: FocusProperties): Any? {
        return linkFocusRequesters(firstRequester, secondRequester, properties)
    }
}
