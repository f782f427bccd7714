package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

// Small state helpers for the cached poster's image flags
// and the callbacks that record whether the image loaded or failed.

private fun MutableState<Boolean>.readFlagFirst(): Boolean = value

private fun MutableState<Boolean>.readFlagSecond(): Boolean = value

private fun MutableState<Boolean>.readFlagThird(): Boolean = value

private fun MutableState<Boolean>.setFlagThird(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlagFourth(): Boolean = value

private fun MutableState<Boolean>.setFlagFourth(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlagFifth(): Boolean = value

private fun MutableState<Boolean>.setFlagFifth(value: Boolean) { this.value = value }

/**
 * After either callback runs, exactly one of imageFailed and imageLoaded is true, because each
 * callback writes the two flags as opposites.
 */
private inline fun onCachedPosterError(
    imageFailed: MutableState<Boolean>,
    imageLoaded: MutableState<Boolean>,
    it: AsyncImagePainter.State.Error
) {
    imageFailed.setFlagThird(true)
    imageLoaded.setFlagFourth(false)
}

private inline fun onCachedPosterSuccess(
    imageFailed: MutableState<Boolean>,
    imageLoaded: MutableState<Boolean>,
    it: AsyncImagePainter.State.Success
) {
    // Clearing the failed flag lets a success after an earlier error on the same state show the
    // image.
    imageFailed.setFlagThird(false)
    imageLoaded.setFlagFourth(true)
}
