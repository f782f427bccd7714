package com.dalrotix.app.ui.screens

import androidx.compose.runtime.State

suspend fun loadMoreIfNeeded(shouldLoadMore: State<Boolean>, isLoading: Boolean, onLoadMore: (() -> Unit)?) {
    if (shouldLoadMore.value) {
        // While a load is running, no further onLoadMore call is fired.
        if (!isLoading) {
            if (onLoadMore != null) {
                onLoadMore.invoke()
            }
        }
    }
}
