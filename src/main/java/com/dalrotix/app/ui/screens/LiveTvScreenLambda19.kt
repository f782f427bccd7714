/*
 * Holds a no-argument function and hands it to lambda19 on each call.
 */
package com.dalrotix.app.ui.screens

class LiveTvScreenLambda19(@JvmField val function: Function0<*>) : Function0<Any?> {
    override fun invoke(): Any? {
        return LiveTvScreenLambdas.lambda19(function)
    }
}
