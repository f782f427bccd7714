/*
 * No-argument callback that holds three lists, shared preferences, an array of VLC video layouts,
 * a libVLC MediaPlayer, two int states and a mutable state, and forwards all nine to
 * LiveTvScreen31228.
 */
package com.dalrotix.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

class LiveTvScreen31228Lambda4(
    private val firstList: List<*>,
    private val preferences: SharedPreferences,
    private val secondList: List<*>,
    private val thirdList: List<*>,
    private val videoLayouts: Array<VLCVideoLayout?>,
    private val mediaPlayer: MediaPlayer,
    private val firstIntState: MutableIntState,
    private val secondIntState: MutableIntState,
    private val state: MutableState<*>
) : () -> Unit {

    /**
     * Arguments follow constructor order; the three lists and the two int states share types, so a
     * swap among them would compile unnoticed.
     */
    override fun invoke() =
        LiveTvScreen31228.lambda8sfxfD0bhDa_FLBbcGmmlFCptTQ(firstList, preferences, secondList, thirdList, videoLayouts, mediaPlayer, firstIntState, secondIntState, state)
}
