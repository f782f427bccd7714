package com.dalrotix.app.ui.screens

import androidx.compose.runtime.State

private fun loadMoreIfNeeded(
    shouldLoadMore: State<Boolean>,
    onLoadMore: (() -> Unit)?,
) {
    // Does nothing if the flag is false or no callback is given. The flag is not reset here, so
    // each call while it stays true loads again.
    if (shouldLoadMore.value) {
        onLoadMore?.invoke()
    }
}
