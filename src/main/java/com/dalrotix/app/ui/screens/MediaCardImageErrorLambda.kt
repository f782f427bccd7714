/*
 * Passes a failed Coil image load and two captured boolean states on to onCachedPosterError.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

/** Handles a failed card image load. */
class MediaCardImageErrorLambda(
    @JvmField val firstState: MutableState<*>?,
    @JvmField val secondState: MutableState<*>?
) : (AsyncImagePainter.State.Error) -> Any? {
    /**
     * Each captured state must be non-null, or its cast throws; the Boolean type argument is not
     * checked at runtime.
     */
    override fun invoke(error: AsyncImagePainter.State.Error): Any? =
        onCachedPosterError(firstState as MutableState<Boolean>, secondState as MutableState<Boolean>, error)
}
