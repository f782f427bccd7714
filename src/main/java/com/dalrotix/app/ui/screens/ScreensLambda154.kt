/*
 * Stateless callback that receives a possibly null CatalogGroup with a resolved id and name and
 * passes all three unchanged to a LiveScreen helper.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.CatalogGroup

class ScreensLambda154 : Function3<CatalogGroup?, String, String, Unit> {
  override fun invoke(group: CatalogGroup?, resolvedId: String, resolvedName: String) {
    ScreensKt.`LiveScreen$lambda$161$lambda$160`(group, resolvedId, resolvedName)
  }
}
