/*
 * Captures a catalog bundle, two one-argument functions, a callback and an int. When it is called
 * with a Composer and an Int, it forwards all seven values to AddonCatalogSection$lambda$14.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.repository.UserAddonCatalogBundle

class UserAddonCatalogScreenKtExternalSyntheticLambda9(
    userAddonCatalogBundle: UserAddonCatalogBundle,
    firstFunction: Function1<*, *>,
    secondFunction: Function1<*, *>,
    callback: Function0<*>,
    intValue: Int
) : Function2<Any?, Any?, Any?> {
    @JvmField
    val `f$0`: UserAddonCatalogBundle = userAddonCatalogBundle
    @JvmField
    val `f$1`: Function1<*, *> = firstFunction
    @JvmField
    val `f$2`: Function1<*, *> = secondFunction
    @JvmField
    val `f$3`: Function0<*> = callback
    @JvmField
    val `f$4`: Int = intValue

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // A first argument that is not a Composer, or a second one that is not an Int, throws
        // ClassCastException before the target runs.
        return UserAddonCatalogScreenKt.`AddonCatalogSection$lambda$14`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, obj as Composer, obj2 as Int)
    }
}
