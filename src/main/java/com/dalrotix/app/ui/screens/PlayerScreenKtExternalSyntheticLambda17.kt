/*
 * Turns lambda17 into a one-Long callback. It passes along the media player, six Long state
 * holders and two DpOffset state holders captured up front, with the per-call Long last.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.DpOffset
import org.videolan.libvlc.MediaPlayer

class PlayerScreenKtExternalSyntheticLambda17(private val mediaPlayer: MediaPlayer, private val volume: MutableLongState, private val position: MutableLongState, private val duration: MutableLongState, private val timeFrameSkipping: MutableLongState, private val timeFrameSkipping1: MutableLongState, private val jumpFrame: MutableState<DpOffset>, private val backFrame: MutableState<DpOffset>, private val timeFrameSkipping2: MutableLongState) : Function1<Long, Any> {
    /**
     * Three Long holders share the name timeFrameSkipping with numeric suffixes. Keep their order,
     * since lambda17 receives them by position only.
     */
    override fun invoke(l: Long): Any =
        lambda17(
            mediaPlayer,
            volume,
            position,
            duration,
            timeFrameSkipping,
            timeFrameSkipping1,
            jumpFrame,
            backFrame,
            timeFrameSkipping2,
            l
        )
}
