/*
 * Packages the inputs of the catalog screen's grid content: a read-only state, a mutable int
 * state, two one-argument functions, a catalog bundle, a mutable state and an int. When invoked
 * with a LazyGridScope, it forwards all eight values to
 * UserAddonCatalogScreen$lambda$46$lambda$44.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dalrotix.app.data.repository.UserAddonCatalogBundle

class UserAddonCatalogScreenKtUserAddonCatalogScreen5ExternalSyntheticLambda5(
    state: State<*>,
    mutableIntState: MutableIntState,
    firstFunction: Function1<*, *>,
    userAddonCatalogBundle: UserAddonCatalogBundle,
    secondFunction: Function1<*, *>,
    mutableState: MutableState<*>,
    intValue: Int
) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: State<*> = state
    @JvmField
    val `f$1`: MutableIntState = mutableIntState
    @JvmField
    val `f$2`: Function1<*, *> = firstFunction
    @JvmField
    val `f$3`: UserAddonCatalogBundle = userAddonCatalogBundle
    @JvmField
    val `f$4`: Function1<*, *> = secondFunction
    @JvmField
    val `f$5`: MutableState<*> = mutableState
    @JvmField
    val `f$6`: Int = intValue

    override fun invoke(obj: Any?): Any? {
        // The grid scope comes last, after the seven captured values in constructor order.
        return UserAddonCatalogScreenKtUserAddonCatalogScreen5.`UserAddonCatalogScreen$lambda$46$lambda$44`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, obj as LazyGridScope)
    }
}
