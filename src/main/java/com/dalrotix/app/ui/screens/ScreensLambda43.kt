/*
 * Stateless three-argument callback that forwards two Strings and a ContentType, unchanged and in
 * the same order, to screensLambda43.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.ContentType

internal class ScreensLambda43 : Function3<String, String, ContentType, Unit> {
  public override operator fun invoke(
    h: String,
    i: String,
    ct: ContentType
  ) = screensLambda43(h, i, ct)
}
