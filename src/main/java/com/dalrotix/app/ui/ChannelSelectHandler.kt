/*
 * Callback object that hands a chosen LiveChannel and the captured DalroTixViewModel to
 * RenderHomeScreenContent.onChannelSelected.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class ChannelSelectHandler(private val viewModel: DalroTixViewModel) : Function1<LiveChannel, Unit> {
    override fun invoke(p1: LiveChannel) {
        RenderHomeScreenContent.onChannelSelected(viewModel, p1)
    }
}
