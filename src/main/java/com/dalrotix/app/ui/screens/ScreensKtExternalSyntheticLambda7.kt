/*
 * Forwards its argument, cast to String, to a LiveScreen function and returns the result.
 */
package com.dalrotix.app.ui.screens

class ScreensKtExternalSyntheticLambda7 : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return `LiveScreen$lambda$36$lambda$36$lambda$35$lambda$34$lambda$28`(value as String)
    }
}
