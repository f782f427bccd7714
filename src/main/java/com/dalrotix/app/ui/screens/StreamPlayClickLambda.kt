/*
 * Click handler for a stream row: it stores the row's index, which the focus effect uses to
 * restore focus, then plays the stream.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.util.StreamSource

internal class StreamPlayClickLambda(
    private val index: Int,
    private val onPlayStream: (StreamSource) -> Unit,
    private val stream: StreamSource,
    private val lastFocusedStreamIndexState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        lastFocusedStreamIndexState.value = index
        onPlayStream(stream)
    }
}
