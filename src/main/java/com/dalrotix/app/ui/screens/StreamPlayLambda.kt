/*
 * Handles a stream selection: it first records the row index as the last focused stream, then
 * passes the stream to onPlayStream.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import com.dalrotix.app.util.StreamSource

internal class StreamPlayLambda(
    val index: Int,
    val onPlayStream: Function1<StreamSource, Unit>,
    val stream: StreamSource,
    val lastFocusedStreamIndex: MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        lastFocusedStreamIndex.intValue = index
        onPlayStream(stream)
    }
}
