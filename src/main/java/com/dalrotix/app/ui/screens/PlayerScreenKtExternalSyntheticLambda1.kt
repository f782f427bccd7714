/*
 * Wraps lambda1 as a function of a Context. A caller that supplies only the Context still reaches
 * the video layouts, media player, subtitle scale, Handler and Compose states captured when the
 * object was built.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import android.os.Handler
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

class PlayerScreenKtExternalSyntheticLambda1(private val layouts: Array<VLCVideoLayout?>, private val mediaPlayer: MediaPlayer, private val subtitleScale: State<Float>, private val lastAspectRatio: Handler, private val mediaAspectRatio: MutableFloatState, private val selectedIndex: MutableState<Int>) : (Context) -> Any {
    /**
     * The fields go to lambda1 in declaration order, with the Context last, so lambda1's parameter
     * list must keep this order.
     */
    override fun invoke(c: Context): Any =
        lambda1(
            layouts,
            mediaPlayer,
            subtitleScale,
            lastAspectRatio,
            mediaAspectRatio,
            selectedIndex,
            c
        )
}
