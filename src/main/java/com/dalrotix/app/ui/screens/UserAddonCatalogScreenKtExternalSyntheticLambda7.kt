/*
 * Binds a flag and two mutable states into a no-argument function that passes them, in that order,
 * to UserAddonCatalogScreen$lambda$35$lambda$34 and returns its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class UserAddonCatalogScreenKtExternalSyntheticLambda7(
    flag: Boolean,
    firstState: MutableState<*>,
    secondState: MutableState<*>
) : Function0<Any?> {
    @JvmField
    val `f$0`: Boolean = flag
    @JvmField
    val `f$1`: MutableState<*> = firstState
    @JvmField
    val `f$2`: MutableState<*> = secondState

    override fun invoke(): Any? {
        return UserAddonCatalogScreenKt.`UserAddonCatalogScreen$lambda$35$lambda$34`(this.`f$0`, this.`f$1`, this.`f$2`)
    }
}
