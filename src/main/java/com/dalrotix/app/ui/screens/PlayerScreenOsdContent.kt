package com.dalrotix.app.ui.screens

import android.app.Activity
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.ContentType

// Holds the state and callbacks captured by the player's on-screen display.
internal class PlayerScreenOsdContent(
    private val contentType: ContentType,
    private val osdHasFocusDelegate: MutableState<Boolean>,
    private val topBackFocusRequester: FocusRequester,
    private val isNativeTv: Boolean,
    private val onClose: () -> Unit,
    private val playPauseFocusRequester: FocusRequester,
    private val topPipFocusRequester: FocusRequester,
    private val topSettingsFocusRequester: FocusRequester,
    private val title: String,
    private val syncVlcTracks: () -> Unit,
    private val activity: Activity,
    private val context: android.content.Context,
    private val isPlayingDelegate: MutableState<Boolean>,
    private val controlsInteractionTickDelegate: MutableIntState,
    private val activeSettingsTabDelegate: MutableState<SettingsTab>,
    private val showSettingsMenuDelegate: MutableState<Boolean>,
    private val seekBarFocusRequester: FocusRequester,
    private val stepSeekPreviewByMs: (Long, Boolean) -> Unit,
    private val commitSeekToPlayer: (Long) -> Unit,
    private val togglePlayPauseAction: () -> Unit,
    private val durationDelegate: MutableLongState,
    private val userIsSeekingDelegate: MutableState<Boolean>,
    private val seekPositionStateDelegate: MutableFloatState,
    private val currentPositionDelegate: MutableLongState,
    private val seekStepAccumulatedMsDelegate: MutableLongState,
    private val isRemoteKeyHeldSeekingDelegate: MutableState<Boolean>,
    private val dpadSeekTriggerDelegate: MutableIntState,
    private val isTvDpadModeDelegate: MutableState<Boolean>,
    private val showControlsDelegate: MutableState<Boolean>,
    private val bottomAudioFocusRequester: FocusRequester,
    private val rewindFocusRequester: FocusRequester,
    private val seekRelativeByMs: (Long) -> Unit,
    private val hasNextEpisode: Boolean,
    private val forwardFocusRequester: FocusRequester,
    private val nextEpFocusRequester: FocusRequester,
    private val onPlayNextEpisode: () -> Unit,
    private val autoPlayTriggeredDelegate: MutableState<Boolean>,
    private val bottomVolumeFocusRequester: FocusRequester,
    private val isMutedDelegate: MutableState<Boolean>,
    private val playerVolumeDelegate: MutableFloatState,
    private val bottomSubtitlesFocusRequester: FocusRequester,
    private val scaleModes: List<VlcScaleMode>,
    private val bottomScaleFocusRequester: FocusRequester,
    private val nextScaleMode: () -> Unit,
    private val bottomSettingsFocusRequester: FocusRequester,
    private val bottomFullscreenFocusRequester: FocusRequester,
    private val toggleMobileOrientation: () -> Unit,
    private val audioTrackListDelegate: MutableState<List<PlayerTrackOption>>,
    private val selectedSpuTrackIdDelegate: MutableIntState,
    private val currentScaleIndexDelegate: MutableIntState,
    private val playbackSpeedDelegate: MutableFloatState,
    private val isLandscapeFullscreenDelegate: MutableState<Boolean>,
)
