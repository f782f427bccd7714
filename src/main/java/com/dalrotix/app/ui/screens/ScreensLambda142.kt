/*
 * Supplies the DisposableEffect body that links the LibVLC MediaPlayer to the player screen's
 * Compose state, returning the helper's DisposableEffectResult. It captures the player, a Handler,
 * atomic retry and seek values, a layout slot and many state holders. It forwards them all to a
 * ScreensKt helper, with the effect scope last. The argument order must match the helper's
 * parameter list exactly: several neighbouring parameters share the same type, so a swap would
 * still compile.
 */
package com.dalrotix.app.ui.screens

import android.os.Handler

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IMedia
import org.videolan.libvlc.util.VLCVideoLayout

class ScreensLambda142(
    val `$player`: MediaPlayer,
    val `$lastRawSeekAtMs`: AtomicLong,
    val `$videoLayoutRef`: Handler,
    val `$retryOpenVlcUrl`: AtomicBoolean,
    val `$videoLayoutRetryRef`: Array<VLCVideoLayout?>,
    val `$useLibVlcRef`: State<Boolean>,
    val `$isPlayingState`: State<Boolean>,
    val `$rebufferingState`: State<Boolean>,
    val `$debugStatsState`: State<String>,
    val `$isLiveStream$delegate`: State<Boolean>,
    val `$movieVlcSeekPauseRef`: State<Boolean>,
    val `$showAudioMenu$delegate`: State<Boolean>,
    val `$showSubsMenu$delegate`: State<Boolean>,
    val `$showQualityMenu$delegate`: MutableState<Boolean>,
    val `$skipForwardHint$delegate`: MutableState<Boolean>,
    val `$vlcSubtitleTracksByFp$delegate`: MutableState<Map<String, List<IMedia.Track>>>,
    val `$controlsVisible$delegate`: MutableIntState,
    val `$vlcVideoW$delegate`: State<Int>,
    val `$vlcVideoH$delegate`: MutableIntState,
    val `$vlcVideoAspectTick$delegate`: MutableIntState
) : Function1<DisposableEffectScope, DisposableEffectResult> {
  override fun invoke(
    `$this$DisposableEffect`: DisposableEffectScope
  ): DisposableEffectResult {
    return ScreensKt.`PlayerScreen$lambda$75$lambda$74$lambda$97`(`$player`,
        `$lastRawSeekAtMs`, `$videoLayoutRef`, `$retryOpenVlcUrl`,
        `$videoLayoutRetryRef`, `$useLibVlcRef`, `$isPlayingState`,
        `$rebufferingState`, `$debugStatsState`, `$isLiveStream$delegate`,
        `$movieVlcSeekPauseRef`, `$showAudioMenu$delegate`,
        `$showSubsMenu$delegate`, `$showQualityMenu$delegate`, `$skipForwardHint$delegate`,
        `$vlcSubtitleTracksByFp$delegate`, `$controlsVisible$delegate`,
        `$vlcVideoW$delegate`, `$vlcVideoH$delegate`, `$vlcVideoAspectTick$delegate`,
        `$this$DisposableEffect`)
  }
}
