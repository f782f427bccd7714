/*
 * Calls the load-more callback only while the given flag reads true.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.State

internal fun loadMoreIfNeeded(
    shouldLoadMore: State<Boolean>,
    onLoadMore: (() -> Unit)?,
) {
    if (shouldLoadMore.value) {
        onLoadMore?.invoke()
    }
}
