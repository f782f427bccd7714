/*
 * Forwards a channel logo's load error, together with the captured flag state, to
 * onChannelLogoError.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

import coil.compose.AsyncImagePainter

class LiveChannelRowCardImageErrorLambda(
    private val state: MutableState<Boolean>
) : Function1<AsyncImagePainter.State.Error, Unit> {
    override fun invoke(it: AsyncImagePainter.State.Error) {
        onChannelLogoError(state, it)
    }
}
