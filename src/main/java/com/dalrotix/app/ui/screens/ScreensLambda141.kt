/*
 * Supplies a DisposableEffect body for the player screen, returning the helper's
 * DisposableEffectResult unchanged. It carries a VLC MediaPlayer, an optional LibVLC, a one-slot
 * array for a video-output callback, a coroutine Mutex and two atomic seek values. It forwards
 * them with the effect scope to a ScreensKt helper.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.sync.Mutex

import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IVLCVout

class ScreensLambda141(
    val `$resettingAfterSeek`: AtomicBoolean,
    val `$lastRawSeekAtMs`: AtomicLong,
    val `$player`: MediaPlayer,
    val `$vlcListenerRef`: Array<IVLCVout.Callback?>,
    val `$vlcPlayRecoveryMutex`: Mutex,
    val `$libVlc`: LibVLC?
) : Function1<DisposableEffectScope, DisposableEffectResult> {
  override fun invoke(
    `$this$DisposableEffect`: DisposableEffectScope
  ): DisposableEffectResult = ScreensKt.`PlayerScreen$lambda$75$lambda$74$lambda$73`(`$resettingAfterSeek`,
      `$lastRawSeekAtMs`, `$player`, `$vlcListenerRef`, `$vlcPlayRecoveryMutex`,
      `$libVlc`, `$this$DisposableEffect`)
}
