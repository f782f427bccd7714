/*
 * Poster load-error callback: each Coil error state is passed, with the held mutable state, to
 * DynamicFeaturedLandscapeCard3.onPosterError.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

class DynamicFeaturedLandscapeCardLambda2(private val state: MutableState<Any>) :
    Function1<AsyncImagePainter.State.Error, Unit> {
    override fun invoke(it: AsyncImagePainter.State.Error) {
        DynamicFeaturedLandscapeCard3.onPosterError(state = state, it = it)
    }
}
