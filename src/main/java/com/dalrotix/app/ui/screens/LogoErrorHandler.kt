/*
 * Coil error callback that marks the logo as failed, so ChannelLogoContent shows its text
 * fallback.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

internal class LogoErrorHandler(
    private val overlayLogoFailed: MutableState<Boolean>
) : (AsyncImagePainter.State.Error) -> Unit {
    override fun invoke(p1: AsyncImagePainter.State.Error) {
        overlayLogoFailed.value = true
    }
}
