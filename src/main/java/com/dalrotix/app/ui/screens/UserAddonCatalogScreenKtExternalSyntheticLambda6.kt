/*
 * Captures a catalog bundle, three one-argument functions and an int as a two-argument function;
 * invoking it with a Composer and an Int forwards all seven values to
 * AddonCatalogSection$lambda$20.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.repository.UserAddonCatalogBundle

class UserAddonCatalogScreenKtExternalSyntheticLambda6(
    userAddonCatalogBundle: UserAddonCatalogBundle,
    firstFunction: Function1<*, *>,
    secondFunction: Function1<*, *>,
    thirdFunction: Function1<*, *>,
    intValue: Int
) : Function2<Any?, Any?, Any?> {
    @JvmField
    val `f$0`: UserAddonCatalogBundle = userAddonCatalogBundle
    @JvmField
    val `f$1`: Function1<*, *> = firstFunction
    @JvmField
    val `f$2`: Function1<*, *> = secondFunction
    @JvmField
    val `f$3`: Function1<*, *> = thirdFunction
    @JvmField
    val `f$4`: Int = intValue

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // This has the same shape as the lambda$14 wrapper, but a third Function1 takes the place
        // of that wrapper's Function0.
        return UserAddonCatalogScreenKt.`AddonCatalogSection$lambda$20`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, obj as Composer, obj2 as Int)
    }
}
