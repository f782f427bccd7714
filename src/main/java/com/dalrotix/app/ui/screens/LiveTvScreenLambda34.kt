/*
 * Wraps a one-argument function and forwards it unchanged to lambda34 when invoked.
 */
package com.dalrotix.app.ui.screens

class LiveTvScreenLambda34(@JvmField val function: Function1<*, *>) : Function0<Any?> {
    override fun invoke(): Any? {
        return LiveTvScreenLambdas.lambda34(function)
    }
}
