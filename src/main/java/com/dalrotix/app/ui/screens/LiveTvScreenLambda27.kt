/*
 * A two-argument callback that casts its inputs to a nullable Int and String before calling
 * lambda27.
 */
package com.dalrotix.app.ui.screens

class LiveTvScreenLambda27 : Function2<Any?, Any?, Any?> {
    override fun invoke(p0: Any?, p1: Any?): Any? {
        return LiveTvScreenLambdas.lambda27(p0 as Int?, p1 as String?)
    }
}
