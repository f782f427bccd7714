/*
 * Supplies a DisposableEffect body that hands the captured Activity and the state holding an
 * optional previous orientation to a ScreensKt helper.
 */
package com.dalrotix.app.ui.screens

import android.app.Activity

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

class ScreensLambda140(
    val `$activity`: Activity,
    val `$prevOrient`: MutableState<Int?>
) : Function1<DisposableEffectScope, DisposableEffectResult> {
  override fun invoke(
    `$this$DisposableEffect`: DisposableEffectScope
  ): DisposableEffectResult {
    // The returned DisposableEffectResult decides what runs when the effect leaves composition, so
    // it must come from the helper and is passed back untouched.
    return ScreensKt.`ProfileMegaRefugioScreen$lambda$137$lambda$136$lambda$80$lambda$79`(`$activity`,
        `$prevOrient`, `$this$DisposableEffect`)
  }
}
