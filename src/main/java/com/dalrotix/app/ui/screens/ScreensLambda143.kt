/*
 * Supplies a DisposableEffect body that forwards state to a ScreensKt helper and returns its
 * DisposableEffectResult. The captured values are a LifecycleOwner, a MediaPlayer, an
 * AtomicBoolean flag and two Boolean MutableState holders.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner

import java.util.concurrent.atomic.AtomicBoolean

import org.videolan.libvlc.MediaPlayer

class ScreensLambda143(
    val `$lifecycleOwner`: LifecycleOwner,
    val `$suppressPauseOnLifecycle`: AtomicBoolean,
    val `$player`: MediaPlayer,
    val `$movieVlcSeekPauseRef`: MutableState<Boolean>,
    val `$showDownloadEpSheet$delegate`: MutableState<Boolean>
) : Function1<DisposableEffectScope, DisposableEffectResult> {
  override fun invoke(
    `$this$DisposableEffect`: DisposableEffectScope
  ): DisposableEffectResult {
    // The effect scope is appended after the captured values.
    return ScreensKt.`PlayerScreen$lambda$75$lambda$74$lambda$106`(`$lifecycleOwner`,
        `$suppressPauseOnLifecycle`, `$player`, `$movieVlcSeekPauseRef`,
        `$showDownloadEpSheet$delegate`, `$this$DisposableEffect`)
  }
}
