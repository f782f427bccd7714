/*
 * Captures a lazy grid state, an int and four mutable states as a no-argument function. Invoking
 * it forwards all six values, in constructor order, to UserAddonCatalogScreen$lambda$39$lambda$38.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState

class UserAddonCatalogScreenKtExternalSyntheticLambda8(
    lazyGridState: LazyGridState,
    intValue: Int,
    firstState: MutableState<*>,
    secondState: MutableState<*>,
    thirdState: MutableState<*>,
    fourthState: MutableState<*>
) : Function0<Any?> {
    @JvmField
    val `f$0`: LazyGridState = lazyGridState
    @JvmField
    val `f$1`: Int = intValue
    @JvmField
    val `f$2`: MutableState<*> = firstState
    @JvmField
    val `f$3`: MutableState<*> = secondState
    @JvmField
    val `f$4`: MutableState<*> = thirdState
    @JvmField
    val `f$5`: MutableState<*> = fourthState

    override fun invoke(): Any? {
        // The states pass as references, so the target acts on the same state objects that the
        // screen holds.
        return UserAddonCatalogScreenKt.`UserAddonCatalogScreen$lambda$39$lambda$38`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`)
    }
}
