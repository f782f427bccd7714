/*
 * Stateless callback that passes a group id and a resolved raw category string to a LiveScreen
 * helper.
 */
package com.dalrotix.app.ui.screens

class ScreensLambda153 : Function2<String, String, Unit> {
  override fun invoke(groupId: String, resolvedRawCategory: String) {
    ScreensKt.`LiveScreen$lambda$130$lambda$129`(groupId, resolvedRawCategory)
  }
}
