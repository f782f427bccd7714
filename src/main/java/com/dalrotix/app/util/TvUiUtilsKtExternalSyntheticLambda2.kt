/*
 * A no-argument function object returning the result of chipButtonDefaultOnClick.
 */
package com.dalrotix.app.util

class TvUiUtilsKtExternalSyntheticLambda2 : Function0<Any?> {
    override fun invoke(): Any? {
        return chipButtonDefaultOnClick()
    }
}
