package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class StreamIndexFocusLambda(
    private val index: Int,
    private val lastFocusedStreamIndexState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // Remembers this row so a later refocus returns to it instead of the first stream.
        lastFocusedStreamIndexState.value = index
    }
}
