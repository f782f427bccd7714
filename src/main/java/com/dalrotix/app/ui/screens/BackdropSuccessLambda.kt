/*
 * Holds the backdrop gradient state and hands it, with each successful Coil image-load state, to
 * onBackdropLoaded.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

import coil.compose.AsyncImagePainter

class BackdropSuccessLambda(
  private val `$tvBackdropGradient`: MutableState<*>,
) : (AsyncImagePainter.State.Success) -> Any {
  override operator fun invoke(p1: AsyncImagePainter.State.Success): Any =
    onBackdropLoaded(`$tvBackdropGradient`, p1)
}
