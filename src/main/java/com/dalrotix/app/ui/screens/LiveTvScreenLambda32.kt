/*
 * A focus-properties callback holding two FocusRequesters. Each call forwards both, in constructor
 * order, plus the FocusProperties argument (which may be null) to lambda32.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class LiveTvScreenLambda32(@JvmField val requester: FocusRequester, @JvmField val firstRowFocusRequester: FocusRequester) : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        return LiveTvScreenLambdas.lambda32(requester, firstRowFocusRequester, p0 as FocusProperties?)
    }
}
