/*
 * Adapts the AndroidX LifecycleEventObserver callback to the package-level onLifecycleEvent
 * function. It binds an AtomicBoolean, a libVLC MediaPlayer and two Compose states at
 * construction, so each lifecycle event reaches that function together with them.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.atomic.AtomicBoolean
import org.videolan.libvlc.MediaPlayer

class ScreensKtExternalSyntheticLambda0(
    @JvmField val flag: AtomicBoolean,
    @JvmField val player: MediaPlayer,
    @JvmField val playerState: MutableState<*>,
    @JvmField val surfaceState: MutableState<*>
) : LifecycleEventObserver {

    override fun onStateChanged(lifecycleOwner: LifecycleOwner, event: Lifecycle.Event) {
        onLifecycleEvent(flag, player, playerState, surfaceState, lifecycleOwner, event)
    }
}
