/*
 * A no-argument function object returning the result of chipButtonDefaultOnLongClick.
 */
package com.dalrotix.app.util

class TvUiUtilsKtExternalSyntheticLambda3 : Function0<Any?> {
    override fun invoke(): Any? {
        return chipButtonDefaultOnLongClick()
    }
}
