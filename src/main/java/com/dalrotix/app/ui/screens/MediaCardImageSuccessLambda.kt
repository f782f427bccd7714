/*
 * Passes a successful Coil image load and two captured boolean states on to onCachedPosterSuccess.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

/** Handles a successfully loaded card image. */
class MediaCardImageSuccessLambda(
    @JvmField val firstState: MutableState<*>?,
    @JvmField val secondState: MutableState<*>?
) : (AsyncImagePainter.State.Success) -> Any? {
    /**
     * Both states must be non-null, since casting null to a non-null type throws; only the
     * MutableState class is checked, not its Boolean content.
     */
    override fun invoke(success: AsyncImagePainter.State.Success): Any? =
        onCachedPosterSuccess(firstState as MutableState<Boolean>, secondState as MutableState<Boolean>, success)
}
