/*
 * Binds a view model and one PlayingMedia value so that playbackAction runs as a no-argument
 * callback; the media is fixed for each instance.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

// Class: DalroTixAppKtLambda21
// Interfaces: Function0<Unit>

class DalroTixAppKtLambda21(
    @JvmField val viewModel: DalroTixViewModel,
    @JvmField val playingMedia: PlayingMedia,
) : Function0<Unit> {

    override fun invoke(): Unit = playbackAction(viewModel, playingMedia)
}
