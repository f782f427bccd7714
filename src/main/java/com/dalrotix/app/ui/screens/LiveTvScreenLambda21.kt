/*
 * Forwards each FocusProperties it receives to lambda21 and captures no state of its own.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties

class LiveTvScreenLambda21 : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        return LiveTvScreenLambdas.lambda21(p0 as FocusProperties?)
    }
}
