/*
 * A no-argument function object returning the result of tvDpadFocusableDefaultOnLongClick.
 */
package com.dalrotix.app.util

class TvUiUtilsKtExternalSyntheticLambda10 : Function0<Any?> {
    override fun invoke(): Any? {
        return tvDpadFocusableDefaultOnLongClick()
    }
}
