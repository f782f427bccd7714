/*
 * A focus-properties callback capturing a requester and the main entry requester. Both are
 * forwarded to lambda7 in that order, followed by the nullable FocusProperties argument.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class LiveTvScreenLambda7(@JvmField val requester: FocusRequester, @JvmField val mainEntryFocusRequester: FocusRequester) : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        return LiveTvScreenLambdas.lambda7(requester, mainEntryFocusRequester, p0 as FocusProperties?)
    }
}
