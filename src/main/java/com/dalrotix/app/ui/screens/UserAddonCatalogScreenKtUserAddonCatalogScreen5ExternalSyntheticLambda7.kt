/*
 * Captures one int and, given a LazyGridItemSpanScope, returns whatever
 * UserAddonDiscoverPanel$lambda$32$lambda$31 computes from the two.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class UserAddonCatalogScreenKtUserAddonCatalogScreen5ExternalSyntheticLambda7(intValue: Int) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: Int = intValue

    override fun invoke(obj: Any?): Any? {
        return UserAddonCatalogScreenKtUserAddonCatalogScreen5.`UserAddonDiscoverPanel$lambda$32$lambda$31`(this.`f$0`, obj as LazyGridItemSpanScope)
    }
}
