/*
 * A no-argument function object returning the result of tvDpadFocusableDefaultOnFocused.
 */
package com.dalrotix.app.util

class TvUiUtilsKtExternalSyntheticLambda11 : Function0<Any?> {
    override fun invoke(): Any? {
        return tvDpadFocusableDefaultOnFocused()
    }
}
