/*
 * Wraps a mutable state as a one-argument function that casts its input to
 * AsyncImagePainter.State.Error and passes both to screensLambda30.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

class UserAddonCatalogScreenKtUserAddonCatalogScreen5ExternalSyntheticLambda0(mutableState: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = mutableState

    override fun invoke(obj: Any?): Any? {
        return screensLambda30(this.`f$0`, obj as AsyncImagePainter.State.Error)
    }
}
