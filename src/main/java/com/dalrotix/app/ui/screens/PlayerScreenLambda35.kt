/*
 * Supplies a DisposableEffect body that hands the effect scope and a large captured set of values
 * to observePlayerEffect, then returns the DisposableEffectResult it builds. The captured set
 * repeats the values of PlayerScreenLambda30, with isNavigatingToEpisode moved to third place. It
 * also adds the media uri, resume state, a Context, a surface-ready flag and an optional LibVLC
 * instance. Compose runs invoke when the effect enters composition and keeps the returned result
 * so it can dispose of it later. The state holders are shared objects, so writes made by
 * observePlayerEffect or its result are seen by every other holder.
 */
package com.dalrotix.app.ui.screens

import android.app.Activity
import android.content.Context
import android.os.Handler
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.ranking.PlaybackTelemetryTracker
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Each field is captured once per instance. Plain values such as uri, episodeId and isEnabled
 * cannot change afterwards, so new values reach observePlayerEffect only through a new instance.
 */
internal class PlayerScreenLambda35(
    val activity: Activity,
    val player: MediaPlayer,
    val isNavigatingToEpisode: MutableState<Boolean>,
    val contentUrl: () -> Unit,
    val handler: Handler,
    val episodeId: Long,
    val telemetryTracker: PlaybackTelemetryTracker,
    val contentType: ContentType,
    val contentId: (Any?, Any?) -> Unit,
    val premiumPlayer: () -> Unit,
    val isEnabled: Boolean,
    val episodeList: () -> Unit,
    val videoQuality: () -> Unit,
    val episodes: List<Episode>?,
    val channels: List<Episode>?,
    val nextEpisodeInfo: String?,
    val seriesName: MutableIntState,
    val episodeNumber: MutableFloatState,
    val savedPositionMs: MutableLongState,
    val lastPlannedSeekMs: MutableLongState,
    val videoAreaCoords: Array<VLCVideoLayout?>,
    val btnPrevFocusRequester: State<FocusRequester>,
    val lastPauseTimeMs: MutableLongState,
    val isPlayerFullscreen: MutableState<Boolean>,
    val showQualityDialogState: MutableLongState,
    val microphoneState: MutableLongState,
    val focusDebounceJob: MutableState<Long?>,
    val isUiBindingBlocked: MutableState<Boolean>,
    val videoSurfaceAttached: MutableIntState,
    val isResourceReadyForBinding: MutableState<Boolean>,
    val toastMessage: MutableState<String>,
    val areaWidth: MutableFloatState,
    val areaHeight: MutableState<AspectRatio>,
    val slideshowRunnable: MutableState<Runnable?>,
    val countdownJob: MutableIntState,
    val delayJob: MutableIntState,
    val pendingState: MutableState<Boolean>,
    val overlayState: MutableState<Boolean>,
    val selectionState: MutableState<Boolean>,
    val uri: String?,
    val isResumed: MutableState<Boolean>,
    val resumePositionMs: MutableIntState,
    val context: Context,
    val isSurfaceReady: MutableState<Boolean>,
    val vlc: LibVLC?
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    // Arguments follow field order with the scope last, and the nullable vlc and uri are passed as
    // they are. Many neighbours share a type, so a reordering would compile but route values to
    // the wrong parameters.
    override operator fun invoke(scope: DisposableEffectScope): DisposableEffectResult = observePlayerEffect(activity, player, isNavigatingToEpisode, contentUrl, handler, episodeId, telemetryTracker, contentType, contentId, premiumPlayer, isEnabled, episodeList, videoQuality, episodes, channels, nextEpisodeInfo, seriesName, episodeNumber, savedPositionMs, lastPlannedSeekMs, videoAreaCoords, btnPrevFocusRequester, lastPauseTimeMs, isPlayerFullscreen, showQualityDialogState, microphoneState, focusDebounceJob, isUiBindingBlocked, videoSurfaceAttached, isResourceReadyForBinding, toastMessage, areaWidth, areaHeight, slideshowRunnable, countdownJob, delayJob, pendingState, overlayState, selectionState, uri, isResumed, resumePositionMs, context, isSurfaceReady, vlc, scope)

}
