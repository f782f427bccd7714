/*
 * Focus-properties callback carrying two FocusRequesters; each configuration pass forwards them
 * with the FocusProperties to onFocusRequest and returns its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class ScreensKtExternalSyntheticLambda116(
    @JvmField val requester: FocusRequester,
    @JvmField val nextRequester: FocusRequester
) : (FocusProperties) -> Any? {

    override fun invoke(focusProperties: FocusProperties): Any? {
        return onFocusRequest(requester, nextRequester, focusProperties)
    }
}
