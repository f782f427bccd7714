package com.dalrotix.app.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

// Targets of the player's lambda classes, and the small parts the player screen shares.

/** What the error card shows once every source has failed. */
internal data class PlayerErrorInfo(val title: String, val message: String, val sourceCount: Int)

/** Bodies of the numbered player lambda classes (PlayerScreenLambda0, 1, 2, 12, 13, 15). */
internal object PlayerScreenLambdas {
    /** Keeps real tracks: libVLC lists "Disable" (id -1) among them. */
    fun lambda0(option: PlayerTrackOption): Boolean = option.id != -1

    /** Resume: seeks to the saved position once it is 5 s or more. */
    fun lambda1(player: MediaPlayer?, resumePositionMs: MutableLongState) {
        if (player != null && resumePositionMs.longValue >= 5_000L) player.setTime(resumePositionMs.longValue)
    }

    /** Keeps the furthest position the player reached. */
    fun lambda2(player: MediaPlayer?, positionMs: MutableLongState) {
        val time = player?.time ?: 0L
        if (time > positionMs.longValue) positionMs.longValue = time
    }

    fun lambda12(tab: SettingsTab, state: MutableState<SettingsTab?>) {
        state.value = tab
    }

    /** The error card's lines: what failed, how many sources were tried, where playback stood. */
    fun lambda13(
        errorInfo: MutableState<PlayerErrorInfo?>,
        sourceIndex: MutableIntState,
        player: MediaPlayer?,
        errorDetails: MutableState<String?>,
        scope: LazyListScope?
    ) {
        val info = errorInfo.value
        scope?.item { Text(info?.title ?: "Erro na reprodução", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold) }
        scope?.item { Text(errorDetails.value ?: info?.message.orEmpty(), color = Color(0xFFCBD5E1), fontSize = 13.sp) }
        if (info != null) {
            scope?.item { Text("Fonte ${sourceIndex.intValue + 1} de ${info.sourceCount}", color = Color(0xFF94A3B8), fontSize = 12.sp) }
        }
        val time = player?.time ?: 0L
        if (time > 0L) scope?.item { Text("Parou em ${formatTime(time)}", color = Color(0xFF94A3B8), fontSize = 12.sp) }
    }

    fun lambda15(state: MutableState<Boolean?>) {
        state.value = state.value != true
    }
}

internal object PlayerAudioTrackLambdas {
    /** Reads the audio track libVLC is playing into the selection. */
    fun lambda(player: MediaPlayer?, selectedAudioTrackId: MutableIntState) {
        selectedAudioTrackId.intValue = player?.audioTrack ?: -1
    }
}

internal object PlayerSeekLambdas {
    /** A touch drag of the seek slider moves the previewed position. */
    fun seekPosition(dpadSeekTrigger: MutableIntState, isRemoteKeyHeldSeeking: MutableState<*>, userIsSeeking: MutableState<*>, seekPositionState: MutableFloatState, value: Float) {
        @Suppress("UNCHECKED_CAST")
        (isRemoteKeyHeldSeeking as MutableState<Boolean>).value = false
        @Suppress("UNCHECKED_CAST")
        (userIsSeeking as MutableState<Boolean>).value = true
        seekPositionState.floatValue = value.coerceIn(0f, 1f)
    }

    /** Letting go of the slider seeks the player to the previewed position. */
    fun releaseSeek(safeDuration: Long, commitSeekToPlayer: (Long) -> Unit, seekPositionState: MutableFloatState) {
        if (safeDuration > 0L) commitSeekToPlayer((seekPositionState.floatValue * safeDuration).toLong())
    }

    /** The slider itself never takes focus; the seek bar around it does. */
    fun focusProperties(properties: FocusProperties) {
        properties.canFocus = false
    }
}

/** "1:02:03" past an hour, else "02:03". */
internal fun formatTime(ms: Long): String {
    val total = (ms.coerceAtLeast(0L) / 1000L)
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
}

/** The Imagem tab's scale modes; ids are what applyLibVlcScaleById reads. */
internal val PlayerScaleModes = listOf(
    VlcScaleMode("fit", "Ajustar", "Ajustar", "Mostra o vídeo inteiro na tela"),
    VlcScaleMode("fill", "Preencher", "Preencher", "Preenche a tela, cortando as bordas"),
    VlcScaleMode("16:9", "16:9", "16:9", "Força a proporção 16:9"),
    VlcScaleMode("4:3", "4:3", "4:3", "Força a proporção 4:3"),
    VlcScaleMode("original", "Original", "1:1", "Tamanho original do vídeo")
)

/** The Reprodução tab's speeds. */
internal val PlayerSpeeds: List<Any?> = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)

/** Applies a scale mode of [PlayerScaleModes] to a video area of the given size. */
internal fun MediaPlayer.applyLibVlcScaleById(id: String, width: Int, height: Int) {
    if (width > 0 && height > 0) vlcVout.setWindowSize(width, height)
    when (id) {
        "fill" -> { aspectRatio = null; videoScale = MediaPlayer.ScaleType.SURFACE_FILL }
        "16:9", "4:3" -> { videoScale = MediaPlayer.ScaleType.SURFACE_BEST_FIT; aspectRatio = id }
        "original" -> { aspectRatio = null; videoScale = MediaPlayer.ScaleType.SURFACE_ORIGINAL }
        else -> { aspectRatio = null; videoScale = MediaPlayer.ScaleType.SURFACE_BEST_FIT }
    }
}

/** Stops and releases the player and libVLC, one release at a time. */
internal suspend fun releaseVlcPlayer(vlcOpsMutex: Mutex, vlcMediaPlayer: MediaPlayer, libVLC: LibVLC) {
    vlcOpsMutex.withLock { releaseVlc(vlcMediaPlayer, libVLC) }
}

private val PORTUGUESE = Regex("(?i)portug|\\b(pt|por|pt-br|ptbr|bra|brazil|brasil|dublado)\\b")

/** A libVLC track as the settings lists show it; "Track 1 - [Português]" reads "Português". */
internal fun playerTrackOption(track: MediaPlayer.TrackDescription, index: Int): PlayerTrackOption {
    val raw = track.name.orEmpty()
    val label = raw.substringAfter(" - ", raw).trim().removePrefix("[").removeSuffix("]").trim()
        .ifBlank { "Faixa ${index + 1}" }
    return PlayerTrackOption(track.id, raw, label, PORTUGUESE.containsMatchIn(raw))
}

/**
 * Pauses the player when the app goes to the background (not into picture-in-picture) and plays
 * it again on return if that pause was ours; keeps [isInPipMode] and the fullscreen bars.
 */
internal fun observeLifecycleEffect(
    owner: LifecycleOwner,
    activity: Activity,
    player: MediaPlayer,
    isPlayerFullscreen: State<Boolean>,
    isInPipMode: MutableState<Boolean>,
    pausedByLifecycleAt: MutableState<Long?>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP -> {
                if (event == Lifecycle.Event.ON_PAUSE && activity.isInPictureInPictureMode) {
                    isInPipMode.value = true
                } else if (player.isPlaying) {
                    player.pause()
                    pausedByLifecycleAt.value = SystemClock.uptimeMillis()
                }
            }
            Lifecycle.Event.ON_RESUME -> {
                isInPipMode.value = false
                if (pausedByLifecycleAt.value != null) {
                    pausedByLifecycleAt.value = null
                    player.play()
                }
                if (isPlayerFullscreen.value) hideSystemBars(activity)
            }
            else -> Unit
        }
    }
    owner.lifecycle.addObserver(observer)
    return scope.onDispose { owner.lifecycle.removeObserver(observer) }
}

private fun hideSystemBars(activity: Activity) {
    val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
    controller.hide(WindowInsetsCompat.Type.systemBars())
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
}

/** Fullscreen hides the system bars; leaving it shows them and frees the orientation again. */
internal fun disposeActivityEffect(activity: Activity, isPlayerFullscreen: Boolean, scope: DisposableEffectScope): DisposableEffectResult {
    if (isPlayerFullscreen) hideSystemBars(activity)
    return scope.onDispose {
        if (isPlayerFullscreen) {
            WindowCompat.getInsetsController(activity.window, activity.window.decorView).show(WindowInsetsCompat.Type.systemBars())
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
}

/** Round control of the on-screen display: icon and optional label, white while focused. */
@Composable
internal fun PlayerControlButton(
    icon: ImageVector,
    text: String,
    isActive: Boolean,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    var focused by remember { mutableStateOf(false) }
    val content = if (focused) Color.Black else Color.White
    Row(
        modifier = modifier
            .onFocusChanged { focused = it.isFocused }
            .clip(RoundedCornerShape(50))
            .background(
                when {
                    focused -> Color.White
                    isActive -> Color(0xFFFF6600).copy(alpha = 0.3f)
                    else -> Color.White.copy(alpha = 0.12f)
                }
            )
            .clickable(enabled = onClick != null) { onClick?.invoke() }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = text.ifBlank { null }, modifier = Modifier.size(20.dp), tint = content)
        if (text.isNotBlank()) {
            Spacer(Modifier.width(6.dp))
            Text(text, color = content, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Restart target of [PlayerControlButton] (PlayerScreenKtExternalSyntheticLambda23). */
internal fun lambda23(
    icon: ImageVector,
    text: String,
    isActive: Boolean,
    modifier: Modifier?,
    onClick: Function0<*>?,
    changed: Int,
    defaults: Int,
    composer: Composer,
    flags: Int
): Any = recompose(composer, flags) {
    PlayerControlButton(icon, text, isActive, modifier ?: Modifier, onClick?.let { { it() } })
}

/** Clears what a pause left behind: its time, an open quality dialog and the selection. */
internal fun resetPlaybackState(lastPauseTimeMs: MutableState<Long?>, showQualityDialog: MutableState<Boolean>, selection: MutableIntState) {
    lastPauseTimeMs.value = null
    showQualityDialog.value = false
    selection.intValue = 0
}

/** A purely visual element: D-pad moves pass over it. */
internal fun configureFocus(properties: FocusProperties) {
    properties.canFocus = false
}

internal fun onFullscreenChange(playerInSystemFullscreen: MutableState<Boolean?>, fullscreen: Boolean): Any {
    playerInSystemFullscreen.value = fullscreen
    return Unit
}

internal fun onPlayFocusChanged(playFocused: MutableState<Boolean?>, focusState: FocusState): Any {
    playFocused.value = focusState.isFocused
    return Unit
}

// The player's default callbacks (PlayerScreenKtExternalSyntheticLambda0, 2, 10, 13, 14): nothing to do.
internal fun lambda0(positionMs: Long, durationMs: Long): Any = Unit

internal fun lambda2(): Any = Unit

internal fun lambda10(): Any = Unit

internal fun lambda13(): Any = Unit

internal fun lambda14(): Any = Unit

internal fun lambda15(onSelect: Function0<*>?): Any = onSelect?.invoke() ?: Unit

internal fun lambda21(isSeeking: MutableState<Boolean?>, seeking: Boolean): Any {
    isSeeking.value = seeking
    return Unit
}
