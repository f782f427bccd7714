/*
 * Adapts playbackProgress into a callback taking two Longs, with the view model and the
 * PlayingMedia fixed at construction.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

// Class: DalroTixAppKtLambda20
// Interfaces: Function2<Long,Long,Unit>

class DalroTixAppKtLambda20(
    @JvmField val viewModel: DalroTixViewModel,
    @JvmField val playingMedia: PlayingMedia,
) : Function2<Long, Long, Unit> {

    /**
     * Both Longs are forwarded unchanged after the captured pair, positionMs before durationMs.
     */
    override fun invoke(positionMs: Long, durationMs: Long): Unit =
        playbackProgress(viewModel, playingMedia, positionMs, durationMs)
}
