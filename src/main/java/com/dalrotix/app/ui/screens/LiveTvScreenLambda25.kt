/*
 * Captures a compact flag, a focus requester and a two-argument selection callback, and forwards
 * all three to lambda25 when invoked.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusRequester

class LiveTvScreenLambda25(@JvmField val compact: Boolean, @JvmField val requester: FocusRequester, @JvmField val onSelect: Function2<*, *, *>) : Function0<Any?> {
    override fun invoke(): Any? {
        return LiveTvScreenLambdas.lambda25(compact, requester, onSelect)
    }
}
