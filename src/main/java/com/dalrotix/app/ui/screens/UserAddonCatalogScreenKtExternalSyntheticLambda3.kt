/*
 * Holds a mutable state and, on invoke, casts the argument to AsyncImagePainter.State.Error and
 * hands both to screensLambda30.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

class UserAddonCatalogScreenKtExternalSyntheticLambda3(mutableState: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = mutableState

    override fun invoke(obj: Any?): Any? {
        return screensLambda30(this.`f$0`, obj as AsyncImagePainter.State.Error)
    }
}
