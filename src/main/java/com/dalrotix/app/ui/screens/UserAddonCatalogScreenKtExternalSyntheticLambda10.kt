/*
 * Stores a mutable state and, on each invoke, casts the argument to Boolean before handing both to
 * screensLambda125.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class UserAddonCatalogScreenKtExternalSyntheticLambda10(mutableState: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = mutableState

    override fun invoke(obj: Any?): Any? {
        return screensLambda125(this.`f$0`, obj as Boolean)
    }
}
