/*
 * Binds a meta item, a callback and an int into a two-argument function that passes all three to
 * UserAddonCatalogItemCard_dwMOqWQ$lambda$8.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.StremioMetaItem

class UserAddonCatalogScreenKtExternalSyntheticLambda2(
    stremioMetaItem: StremioMetaItem,
    callback: Function0<*>,
    intValue: Int
) : Function2<Any?, Any?, Any?> {
    @JvmField
    val `f$0`: StremioMetaItem = stremioMetaItem
    @JvmField
    val `f$1`: Function0<*> = callback
    @JvmField
    val `f$2`: Int = intValue

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // The Composer and Int arguments follow the captured values; other argument types throw
        // ClassCastException.
        return UserAddonCatalogScreenKt.`UserAddonCatalogItemCard_dwMOqWQ$lambda$8`(this.`f$0`, this.`f$1`, this.`f$2`, obj as Composer, obj2 as Int)
    }
}
