/*
 * A selection callback that captures one MutableState and forwards it to lambda28, together with
 * the Int and LiveChannel arguments it receives; either argument may be null.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.LiveChannel

class LiveTvScreenLambda28(@JvmField val question: MutableState<*>) : Function2<Any?, Any?, Any?> {
    override fun invoke(p0: Any?, p1: Any?): Any? {
        return LiveTvScreenLambdas.lambda28(question, p0 as Int?, p1 as LiveChannel?)
    }
}
