/*
 * A callback with no captured values; each call invokes only lambda23.
 */
package com.dalrotix.app.ui.screens

class LiveTvScreenLambda23 : Function0<Any?> {
    override fun invoke(): Any? {
        return LiveTvScreenLambdas.lambda23()
    }
}
