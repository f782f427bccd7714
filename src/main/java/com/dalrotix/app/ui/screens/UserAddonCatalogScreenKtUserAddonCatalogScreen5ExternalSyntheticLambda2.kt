/*
 * Acts as a text setter by writing each string it receives into the captured mutable state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class UserAddonCatalogScreenKtUserAddonCatalogScreen5ExternalSyntheticLambda2(mutableState: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = mutableState

    @Suppress("UNCHECKED_CAST")
    override fun invoke(obj: Any?): Any? {
        (this.`f$0` as MutableState<String>).value = obj as String
        return Unit
    }
}
