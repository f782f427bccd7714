/*
 * Adapts a focus-properties callback into a Function1 that forwards its argument to lambda17.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties

class LiveTvScreenLambda17 : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        return LiveTvScreenLambdas.lambda17(p0 as FocusProperties?)
    }
}
