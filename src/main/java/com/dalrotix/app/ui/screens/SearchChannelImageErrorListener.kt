package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

import coil.compose.AsyncImagePainter

/**
 * Passes Coil's error state, together with the shared state, to screensLambda30.
 */
class SearchChannelImageErrorListener(
    private val state: MutableState<Any?>
) : (AsyncImagePainter.State.Error) -> Any? {
    override fun invoke(error: AsyncImagePainter.State.Error): Any? {
        return screensLambda30(state, error)
    }
}
