/*
 * Stateless callback that passes a new URL and an optional referer Uri straight to a ScreensKt
 * helper.
 */
package com.dalrotix.app.ui.screens

import android.net.Uri

class ScreensLambda145 : Function2<String, Uri?, Unit> {
  override fun invoke(newUrl: String, refererHint: Uri?) {
    ScreensKt.`PlayerScreen$lambda$94$lambda$93`(newUrl, refererHint)
  }
}
