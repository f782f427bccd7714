/*
 * Stateless callback that passes a DynamicFeaturedState to an AddonScreen helper in ScreensKt.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.DynamicFeaturedState

class ScreensLambda156 : Function1<DynamicFeaturedState, Unit> {
  override fun invoke(s: DynamicFeaturedState) {
    ScreensKt.`AddonScreen$lambda$9`(s)
  }
}
