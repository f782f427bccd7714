/*
 * Captures a mode flag, label and selection state so a no-argument call runs
 * addPlaylistMethodClick with them.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class AddPlaylistMethodClickLambda(
  private val `$mode`: Boolean,
  private val `$label`: String,
  private val `$selectedMethod`: MutableState<*>,
) : () -> Any {
  override operator fun invoke(): Any = addPlaylistMethodClick(`$mode`, `$label`, `$selectedMethod`)
}
