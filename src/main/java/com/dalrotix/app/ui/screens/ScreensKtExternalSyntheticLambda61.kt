/*
 * Holds one MutableState and forwards it, with the invoke argument cast to String, to a LiveScreen
 * function. A null or non-String argument makes the cast throw before that function runs.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class ScreensKtExternalSyntheticLambda61(
    @JvmField val `f$0`: MutableState<*>
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return `LiveScreen$lambda$36$lambda$36$lambda$35$lambda$34$lambda$24$lambda$23`(`f$0`, value as String)
    }
}
