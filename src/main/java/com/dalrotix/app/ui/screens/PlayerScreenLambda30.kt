/*
 * Receives libVLC MediaPlayer events and forwards each one, with a fixed set of captured values,
 * to handlePlayerEvent. The constructor captures the activity, player, a Handler, a telemetry
 * tracker, content identifiers, episode and channel lists, several callbacks and many Compose
 * state holders. None of them is read or changed here, so all reaction to an event, including
 * writes to the shared state, happens inside handlePlayerEvent. PlayerScreenLambda35 captures the
 * same values plus a few more and passes them to observePlayerEffect.
 */
package com.dalrotix.app.ui.screens

import android.app.Activity
import android.os.Handler
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.ranking.PlaybackTelemetryTracker
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Every field is a val fixed at construction, but the mutable state objects are shared by
 * reference with whoever built this listener, so writes made by handlePlayerEvent reach that
 * caller's state.
 */
internal class PlayerScreenLambda30(
    val activity: Activity,
    val player: MediaPlayer,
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
    val isNavigatingToEpisode: MutableState<Boolean>,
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
    val selectionState: MutableState<Boolean>
) : MediaPlayer.EventListener {
    override fun onEvent(event: MediaPlayer.Event) {
        // Arguments follow field order with the event last. Many neighbours share a type, such as
        // the several MutableLongState, MutableIntState and MutableState<Boolean> fields, so a
        // swapped pair would compile and send data to the wrong state.
        handlePlayerEvent(activity, player, contentUrl, handler, episodeId, telemetryTracker, contentType, contentId, premiumPlayer, isEnabled, episodeList, videoQuality, episodes, channels, nextEpisodeInfo, isNavigatingToEpisode, seriesName, episodeNumber, savedPositionMs, lastPlannedSeekMs, videoAreaCoords, btnPrevFocusRequester, lastPauseTimeMs, isPlayerFullscreen, showQualityDialogState, microphoneState, focusDebounceJob, isUiBindingBlocked, videoSurfaceAttached, isResourceReadyForBinding, toastMessage, areaWidth, areaHeight, slideshowRunnable, countdownJob, delayJob, pendingState, overlayState, selectionState, event)
    }
}
