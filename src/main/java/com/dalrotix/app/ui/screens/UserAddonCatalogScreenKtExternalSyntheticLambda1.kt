/*
 * Wraps a mutable state as a one-argument function that casts its input to Boolean and forwards
 * both to screensLambda125.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class UserAddonCatalogScreenKtExternalSyntheticLambda1(mutableState: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = mutableState

    override fun invoke(obj: Any?): Any? {
        return screensLambda125(this.`f$0`, obj as Boolean)
    }
}
