package com.dalrotix.app.util

/**
 * Has no fields; every call yields tvDpadFocusableDefaultOnClick's result unchanged.
 */
class TvUiUtilsKtExternalSyntheticLambda9 : Function0<Any?> {
    override fun invoke(): Any? {
        return tvDpadFocusableDefaultOnClick()
    }
}
