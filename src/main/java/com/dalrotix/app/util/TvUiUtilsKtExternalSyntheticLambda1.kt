/*
 * A no-argument function object that returns whatever defaultAction returns.
 */
package com.dalrotix.app.util

class TvUiUtilsKtExternalSyntheticLambda1 : Function0<Any?> {
    override fun invoke(): Any? {
        return defaultAction()
    }
}
