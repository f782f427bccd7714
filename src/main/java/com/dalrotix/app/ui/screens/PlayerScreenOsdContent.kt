package com.dalrotix.app.ui.screens

import android.app.Activity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PictureInPicture
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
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
) {
    @Composable
    operator fun invoke() {
        val pipHidden = isNativeTv
        val isLive = contentType == ContentType.LIVE
        val footerUp = if (isLive) topBackFocusRequester else seekBarFocusRequester
        val isSeekBarFocused = remember { mutableStateOf(false) }
        val isRewindFocused = remember { mutableStateOf(false) }
        val isPlayPauseFocused = remember { mutableStateOf(false) }
        val isForwardFocused = remember { mutableStateOf(false) }
        val isNextEpFocused = remember { mutableStateOf(false) }
        val isVolumeFocused = remember { mutableStateOf(false) }
        val isFullscreenFocused = remember { mutableStateOf(false) }
        val duration = durationDelegate.longValue
        val displayedPositionMs = if (userIsSeekingDelegate.value) {
            (seekPositionStateDelegate.floatValue * duration).toLong()
        } else {
            currentPositionDelegate.longValue
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.7f), Color.Transparent, Color.Black.copy(alpha = 0.85f))))
                .onFocusChanged { PlayerScreenFocusHandlers.onFocusStateChanged(osdHasFocusDelegate, it) }
        ) {
            // Top row: back, title, picture-in-picture, settings.
            Row(
                modifier = Modifier.align(Alignment.TopStart).fillMaxWidth().padding(20.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                PlayerControlButton(
                    Icons.Default.ArrowBack, "Voltar", false,
                    Modifier.focusRequester(topBackFocusRequester).focusProperties {
                        PlayerScreen28And10ExternalSyntheticLambda2(playPauseFocusRequester, pipHidden, topPipFocusRequester, topSettingsFocusRequester)(this)
                    },
                    onClose
                )
                Text(
                    title, modifier = Modifier.weight(1f), color = Color.White, fontSize = 18.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis
                )
                if (!pipHidden) {
                    PlayerControlButton(
                        Icons.Default.PictureInPicture, "PiP", false,
                        Modifier.focusRequester(topPipFocusRequester).focusProperties {
                            PlayerScreen28And10ExternalSyntheticLambda27(topBackFocusRequester, topSettingsFocusRequester, playPauseFocusRequester)(this)
                        }
                    ) { PlayerScreen28And10ExternalSyntheticLambda21(activity, context, isPlayingDelegate)() }
                }
                PlayerControlButton(
                    Icons.Default.Settings, "Ajustes", false,
                    Modifier.focusRequester(topSettingsFocusRequester).focusProperties {
                        PlayerScreen28And10ExternalSyntheticLambda23(pipHidden, topPipFocusRequester, topBackFocusRequester, playPauseFocusRequester)(this)
                    }
                ) {
                    PlayerScreen28And10ExternalSyntheticLambda24(syncVlcTracks, controlsInteractionTickDelegate, activeSettingsTabDelegate, showSettingsMenuDelegate)()
                }
            }

            Column(
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                if (!isLive) {
                    AnimatedVisibility(visible = userIsSeekingDelegate.value) {
                        SeekControlsAnimatedContent(displayedPositionMs, formatTime(duration), userIsSeekingDelegate, seekStepAccumulatedMsDelegate)(this)
                    }
                    val thumbSize = animateDpAsState(if (isSeekBarFocused.value) 20.dp else 14.dp, label = "thumb")
                    val trackHeight = animateDpAsState(if (isSeekBarFocused.value) 6.dp else 4.dp, label = "track")
                    val progress = if (duration > 0L) displayedPositionMs.toFloat() / duration else 0f
                    BoxWithConstraints(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(24.dp)
                            .focusRequester(seekBarFocusRequester)
                            .focusProperties { PlayerScreen28And10ExternalSyntheticLambda18(topBackFocusRequester, playPauseFocusRequester)(this) }
                            .onFocusChanged { PlayerScreen28And10ExternalSyntheticLambda19(isSeekBarFocused)(it.isFocused) }
                            .onKeyEvent(
                                PlayerSeekKeyHandler(
                                    stepSeekPreviewByMs, duration, commitSeekToPlayer, topBackFocusRequester,
                                    playPauseFocusRequester, togglePlayPauseAction, isRemoteKeyHeldSeekingDelegate,
                                    dpadSeekTriggerDelegate, userIsSeekingDelegate, seekPositionStateDelegate
                                )
                            )
                            .focusable(),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        SeekBarBoxContent(
                            progress, duration, commitSeekToPlayer, thumbSize, trackHeight, isSeekBarFocused,
                            userIsSeekingDelegate, isTvDpadModeDelegate, controlsInteractionTickDelegate,
                            showControlsDelegate, seekPositionStateDelegate
                        )
                    }
                    Row(modifier = Modifier.fillMaxWidth()) {
                        Text(formatTime(displayedPositionMs), color = Color.White, fontSize = 12.sp)
                        Spacer(Modifier.weight(1f))
                        Text(formatTime(duration), color = Color.White, fontSize = 12.sp)
                    }
                }

                // Transport row: -10 s, play/pause, +10 s, next episode.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (!isLive) {
                        PlayerControlButton(
                            Icons.Default.FastRewind, "-10s", isRewindFocused.value,
                            Modifier.focusRequester(rewindFocusRequester)
                                .focusProperties { PlayerScreen28And10ExternalSyntheticLambda8(playPauseFocusRequester, footerUp, bottomAudioFocusRequester)(this) }
                                .onFocusChanged { PlayerScreen28And10ExternalSyntheticLambda26(isRewindFocused)(it.isFocused) }
                        ) { PlayerScreen28And10ExternalSyntheticLambda33(seekRelativeByMs)() }
                    }
                    PlayerControlButton(
                        if (isPlayingDelegate.value) Icons.Default.Pause else Icons.Default.PlayArrow,
                        if (isPlayingDelegate.value) "Pausar" else "Reproduzir",
                        isPlayPauseFocused.value,
                        Modifier.focusRequester(playPauseFocusRequester)
                            .focusProperties {
                                PlayerScreen28And10ExternalSyntheticLambda22(
                                    contentType, rewindFocusRequester, forwardFocusRequester, hasNextEpisode,
                                    nextEpFocusRequester, footerUp, bottomAudioFocusRequester
                                )(this)
                            }
                            .onFocusChanged { PlayerScreen28And10ExternalSyntheticLambda28(isPlayPauseFocused)(it.isFocused) }
                    ) { PlayerScreen28And10ExternalSyntheticLambda30(togglePlayPauseAction)() }
                    if (!isLive) {
                        PlayerControlButton(
                            Icons.Default.FastForward, "+10s", isForwardFocused.value,
                            Modifier.focusRequester(forwardFocusRequester)
                                .focusProperties {
                                    PlayerScreen28And10ExternalSyntheticLambda31(
                                        playPauseFocusRequester, contentType, hasNextEpisode, nextEpFocusRequester,
                                        footerUp, bottomAudioFocusRequester
                                    )(this)
                                }
                                .onFocusChanged { PlayerScreen28And10ExternalSyntheticLambda29(isForwardFocused)(it.isFocused) }
                        ) { PlayerScreenLambda10.lambdaFunction56(seekRelativeByMs) }
                    }
                    if (contentType == ContentType.SERIES && hasNextEpisode) {
                        PlayerControlButton(
                            Icons.Default.SkipNext, "Próximo", isNextEpFocused.value,
                            Modifier.focusRequester(nextEpFocusRequester)
                                .focusProperties {
                                    PlayerScreen28And10ExternalSyntheticLambda34(
                                        contentType, forwardFocusRequester, playPauseFocusRequester, footerUp,
                                        bottomAudioFocusRequester
                                    )(this)
                                }
                                .onFocusChanged { PlayerScreen28And10ExternalSyntheticLambda32(isNextEpFocused)(it.isFocused) }
                        ) { ActionWithState(onPlayNextEpisode, autoPlayTriggeredDelegate)() }
                    }
                }

                // Bottom row: volume, audio, subtitles, scale, settings, fullscreen.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    PlayerControlButton(
                        if (isMutedDelegate.value) Icons.Default.VolumeOff else Icons.Default.VolumeUp, "",
                        isVolumeFocused.value,
                        Modifier.focusRequester(bottomVolumeFocusRequester)
                            .focusProperties { PlayerScreen28And10ExternalSyntheticLambda25(playPauseFocusRequester, bottomAudioFocusRequester)(this) }
                            .onFocusChanged { PlayerScreen28And10ExternalSyntheticLambda35(isVolumeFocused)(it.isFocused) }
                    ) { PlayerScreen28And10ExternalSyntheticLambda5(controlsInteractionTickDelegate, isMutedDelegate)() }
                    Slider(
                        value = if (isMutedDelegate.value) 0f else playerVolumeDelegate.floatValue,
                        onValueChange = { PlayerScreen28And10ExternalSyntheticLambda7(controlsInteractionTickDelegate, playerVolumeDelegate, isMutedDelegate)(it) },
                        modifier = Modifier.width(110.dp).focusProperties { PlayerScreen28And10ExternalSyntheticLambda6()(this) },
                        colors = SliderDefaults.colors(thumbColor = Color(0xFFFF6600), activeTrackColor = Color(0xFFFF6600))
                    )
                    PlayerControlButton(
                        Icons.Default.GraphicEq, "Áudio (${audioTrackListDelegate.value.size})", false,
                        Modifier.focusRequester(bottomAudioFocusRequester)
                            .focusProperties { FocusPropertiesBinderA(playPauseFocusRequester, bottomVolumeFocusRequester, bottomSubtitlesFocusRequester)(this) }
                    ) {
                        PlayerScreenLambda10.invokeLambda115Lambda114Lambda113Lambda112Lambda86Lambda85(
                            syncVlcTracks, controlsInteractionTickDelegate, activeSettingsTabDelegate, showSettingsMenuDelegate
                        )
                    }
                    PlayerControlButton(
                        Icons.Default.Subtitles, if (selectedSpuTrackIdDelegate.intValue == -1) "Legendas" else "Legendas ✓", false,
                        Modifier.focusRequester(bottomSubtitlesFocusRequester)
                            .focusProperties { FocusPropertiesBinderB(playPauseFocusRequester, bottomAudioFocusRequester, bottomScaleFocusRequester)(this) }
                    ) {
                        PlayerScreenLambda10.invokeLambda115Lambda114Lambda113Lambda112Lambda91Lambda90(
                            syncVlcTracks, controlsInteractionTickDelegate, activeSettingsTabDelegate, showSettingsMenuDelegate
                        )
                    }
                    PlayerControlButton(
                        Icons.Default.AspectRatio, scaleModes[currentScaleIndexDelegate.intValue].shortLabel, false,
                        Modifier.focusRequester(bottomScaleFocusRequester)
                            .focusProperties { FocusPropertiesBinderC(playPauseFocusRequester, bottomSubtitlesFocusRequester, bottomSettingsFocusRequester)(this) }
                    ) { PlayerScreen28And10ExternalSyntheticLambda20(nextScaleMode, controlsInteractionTickDelegate)() }
                    PlayerControlButton(
                        Icons.Default.Settings, "${playbackSpeedDelegate.floatValue}x", false,
                        Modifier.focusRequester(bottomSettingsFocusRequester)
                            .focusProperties {
                                FocusPropertiesBinderD(playPauseFocusRequester, bottomScaleFocusRequester, !isNativeTv, bottomFullscreenFocusRequester)(this)
                            }
                    ) {
                        PlayerScreenLambda10.invokeLambda115Lambda114Lambda113Lambda112Lambda101Lambda100(
                            syncVlcTracks, controlsInteractionTickDelegate, activeSettingsTabDelegate, showSettingsMenuDelegate
                        )
                    }
                    if (!isNativeTv) {
                        PlayerControlButton(
                            if (isLandscapeFullscreenDelegate.value) Icons.Default.FullscreenExit else Icons.Default.Fullscreen, "",
                            isFullscreenFocused.value,
                            Modifier.focusRequester(bottomFullscreenFocusRequester)
                                .focusProperties { PlayerScreen28And10ExternalSyntheticLambda3(playPauseFocusRequester, bottomSettingsFocusRequester)(this) }
                                .onFocusChanged { PlayerScreen28And10ExternalSyntheticLambda4(isFullscreenFocused)(it.isFocused) }
                        ) { IntActionInvoker(toggleMobileOrientation, controlsInteractionTickDelegate)() }
                    }
                }
            }
        }
    }
}
