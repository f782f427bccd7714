/*
 * Holds a mutable int state and, as a two-argument function that takes an Int and a
 * StremioMetaItem, passes all three to UserAddonDiscoverPanel$lambda$30$lambda$29.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import com.dalrotix.app.data.model.StremioMetaItem

class UserAddonCatalogScreenKtUserAddonCatalogScreen5ExternalSyntheticLambda6(mutableIntState: MutableIntState) : Function2<Any?, Any?, Any?> {
    @JvmField
    val `f$0`: MutableIntState = mutableIntState

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        return UserAddonCatalogScreenKtUserAddonCatalogScreen5.`UserAddonDiscoverPanel$lambda$30$lambda$29`(this.`f$0`, obj as Int, obj2 as StremioMetaItem)
    }
}
