package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class UserAddonCatalogScreenKtUserAddonCatalogScreen5ExternalSyntheticLambda2(mutableState: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = mutableState

    /**
     * Throws unless obj is a non-null String; the captured state is passed through unchanged.
     */
    override fun invoke(obj: Any?): Any? {
        return UserAddonCatalogScreenKtUserAddonCatalogScreen5.`DiscoverCategorySearchBar$lambda$12`(this.`f$0`, obj as String)
    }
}
