/*
 * Binds a one-argument function to a catalog bundle so that the pair can be passed where a
 * no-argument function is expected.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.UserAddonCatalogBundle

class UserAddonCatalogScreenKtExternalSyntheticLambda5(
    function: Function1<*, *>,
    userAddonCatalogBundle: UserAddonCatalogBundle
) : Function0<Any?> {
    @JvmField
    val `f$0`: Function1<*, *> = function
    @JvmField
    val `f$1`: UserAddonCatalogBundle = userAddonCatalogBundle

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Only the Function1 shape is checked here, so a parameter type mismatch surfaces inside
        // the call.
        return (this.`f$0` as (UserAddonCatalogBundle) -> Unit)(this.`f$1`)
    }
}
