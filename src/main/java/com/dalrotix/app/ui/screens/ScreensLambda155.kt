/*
 * Stateless callback that passes each UserAddonCatalogBundle it receives to an AddonScreen helper
 * in ScreensKt.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.UserAddonCatalogBundle

class ScreensLambda155 : Function1<UserAddonCatalogBundle, Unit> {
  override fun invoke(b: UserAddonCatalogBundle) {
    ScreensKt.`AddonScreen$lambda$5`(b)
  }
}
