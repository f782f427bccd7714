/*
 * Captures a catalog bundle, a float, two ints and a callback as a two-argument function; invoking
 * it forwards all five values to AddonCatalogSection$lambda$16.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.repository.UserAddonCatalogBundle

class UserAddonCatalogScreenKtExternalSyntheticLambda4(
    userAddonCatalogBundle: UserAddonCatalogBundle,
    floatValue: Float,
    intValue: Int,
    callback: Function0<*>,
    secondIntValue: Int
) : Function2<Any?, Any?, Any?> {
    @JvmField
    val `f$0`: UserAddonCatalogBundle = userAddonCatalogBundle
    @JvmField
    val `f$1`: Float = floatValue
    @JvmField
    val `f$2`: Int = intValue
    @JvmField
    val `f$3`: Function0<*> = callback
    @JvmField
    val `f$4`: Int = secondIntValue

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // The captured values come first in constructor order, then the Composer and the Int cast
        // from the two arguments.
        return UserAddonCatalogScreenKt.`AddonCatalogSection$lambda$16`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, obj as Composer, obj2 as Int)
    }
}
