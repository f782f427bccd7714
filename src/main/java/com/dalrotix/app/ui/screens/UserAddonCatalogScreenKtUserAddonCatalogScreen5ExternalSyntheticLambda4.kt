/*
 * Captures a list and a mutable state and, when run with a LazyListScope, forwards them together
 * with the scope to UserAddonListPanel$lambda$23$lambda$22.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

class UserAddonCatalogScreenKtUserAddonCatalogScreen5ExternalSyntheticLambda4(
    list: List<*>,
    mutableState: MutableState<*>
) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: List<*> = list
    @JvmField
    val `f$1`: MutableState<*> = mutableState

    override fun invoke(obj: Any?): Any? {
        return UserAddonCatalogScreenKtUserAddonCatalogScreen5.`UserAddonListPanel$lambda$23$lambda$22`(this.`f$0`, this.`f$1`, obj as LazyListScope)
    }
}
