/*
 * Stateless LiveChannel handler that passes each channel it receives to a LiveScreen helper.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.LiveChannel

class ScreensLambda152 : Function1<LiveChannel, Unit> {
  override fun invoke(it: LiveChannel) {
    `LiveScreen$lambda$125`(it)
  }
}
