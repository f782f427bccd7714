/*
 * Captures a meta item, a float, two ints, a flag and a callback, then acts as a two-argument
 * function that forwards all six values to UserAddonCatalogScreenKt's item-card lambda.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.StremioMetaItem

class UserAddonCatalogScreenKtExternalSyntheticLambda11(
    stremioMetaItem: StremioMetaItem,
    floatValue: Float,
    intValue: Int,
    flag: Boolean,
    callback: Function0<*>,
    secondIntValue: Int
) : Function2<Any?, Any?, Any?> {
    @JvmField
    val `f$0`: StremioMetaItem = stremioMetaItem
    @JvmField
    val `f$1`: Float = floatValue
    @JvmField
    val `f$2`: Int = intValue
    @JvmField
    val `f$3`: Boolean = flag
    @JvmField
    val `f$4`: Function0<*> = callback
    @JvmField
    val `f$5`: Int = secondIntValue

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // The captured values go first in constructor order, then the Composer and the Int; a
        // wrong argument type throws ClassCastException here.
        return UserAddonCatalogScreenKt.`UserAddonCatalogItemCard_5b9Dqih$lambda$10`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, obj as Composer, obj2 as Int)
    }
}
