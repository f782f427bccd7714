/*
 * A no-argument function object returning the result of tvDpadFocusableDefaultOnUnfocused.
 */
package com.dalrotix.app.util

class TvUiUtilsKtExternalSyntheticLambda12 : Function0<Any?> {
    override fun invoke(): Any? {
        return tvDpadFocusableDefaultOnUnfocused()
    }
}
