/*
 * Wraps a one-argument function and forwards it unchanged to lambda31 when invoked.
 */
package com.dalrotix.app.ui.screens

class LiveTvScreenLambda31(@JvmField val function: Function1<*, *>) : Function0<Any?> {
    override fun invoke(): Any? {
        return LiveTvScreenLambdas.lambda31(function)
    }
}
