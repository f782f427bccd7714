/*
 * Supplies a DisposableEffect body tied to a LifecycleOwner: it passes the owner, activity,
 * player, a read-only fullscreen state, a picture-in-picture flag and a nullable pause timestamp,
 * with the scope, to observeLifecycleEffect.
 */
package com.dalrotix.app.ui.screens

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleOwner
import org.videolan.libvlc.MediaPlayer

/**
 * isPlayerFullscreen is held as a State, so its current value can be read after construction,
 * unlike the plain Boolean captured by PlayerScreenLambda34.
 */
internal class PlayerScreenLambda36(
    val owner: LifecycleOwner,
    val activity: Activity,
    val player: MediaPlayer,
    val isPlayerFullscreen: State<Boolean>,
    val isInPipMode: MutableState<Boolean>,
    val pausedByLifecycleAt: MutableState<Long?>
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override operator fun invoke(scope: DisposableEffectScope): DisposableEffectResult = observeLifecycleEffect(owner, activity, player, isPlayerFullscreen, isInPipMode, pausedByLifecycleAt, scope)

}
