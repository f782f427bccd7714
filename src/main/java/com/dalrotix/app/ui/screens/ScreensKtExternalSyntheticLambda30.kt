/*
 * Holds one MutableState and passes it, along with the AsyncImagePainter.State.Error received on
 * invoke, to screensLambda30; any other argument type throws at the cast.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

class ScreensKtExternalSyntheticLambda30(
    val state0: MutableState<*>
) : Function1<Any?, Any> {
    override fun invoke(error: Any?): Any {
        return screensLambda30(
            state0,
            error as AsyncImagePainter.State.Error,
        )
    }
}
