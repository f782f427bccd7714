/*
 * A callback that captures nothing; each invocation simply delegates to lambda2.
 */
package com.dalrotix.app.ui.screens

class LiveTvScreenLambda2 : Function0<Any?> {
    override fun invoke(): Any? {
        return LiveTvScreenLambdas.lambda2()
    }
}
