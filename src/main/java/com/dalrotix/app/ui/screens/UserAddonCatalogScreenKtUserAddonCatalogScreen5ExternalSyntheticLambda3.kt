/*
 * Captures a list, a mutable int state and a mutable state as a list-content builder. On invoke it
 * casts the argument to LazyListScope and passes all four values to
 * UserAddonListPanel$lambda$21$lambda$20.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class UserAddonCatalogScreenKtUserAddonCatalogScreen5ExternalSyntheticLambda3(
    list: List<*>,
    mutableIntState: MutableIntState,
    mutableState: MutableState<*>
) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: List<*> = list
    @JvmField
    val `f$1`: MutableIntState = mutableIntState
    @JvmField
    val `f$2`: MutableState<*> = mutableState

    override fun invoke(obj: Any?): Any? {
        return UserAddonCatalogScreenKtUserAddonCatalogScreen5.`UserAddonListPanel$lambda$21$lambda$20`(this.`f$0`, this.`f$1`, this.`f$2`, obj as LazyListScope)
    }
}
