/*
 * Supplies the error slot for a channel's logo image, showing a placeholder built from the channel
 * name that fills the image area.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

import com.dalrotix.app.data.model.LiveChannel

/**
 * Captures the channel, since the error slot receives only the image scope and the error state.
 */
internal class LiveChannelGridCardErrorPlaceholder(
    private val channel: LiveChannel
) : @Composable (SubcomposeAsyncImageScope, AsyncImagePainter.State.Error) -> Unit {
    @Composable
    override fun invoke(
        scope: SubcomposeAsyncImageScope,
        error: AsyncImagePainter.State.Error
    ) {
        ChannelLogoPlaceholder(
            channelName = channel.name,
            modifier = Modifier.fillMaxSize()
        )
    }
}
