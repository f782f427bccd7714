/*
 * A focus-properties callback that pairs its captured FocusRequester with the incoming
 * FocusProperties and hands both to lambda26.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class LiveTvScreenLambda26(@JvmField val requester: FocusRequester) : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        return LiveTvScreenLambdas.lambda26(requester, p0 as FocusProperties?)
    }
}
