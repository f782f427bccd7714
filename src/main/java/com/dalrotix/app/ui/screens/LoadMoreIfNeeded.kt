/*
 * Invokes onLoadMore only when shouldLoadMore is true, isLoading is false and a callback was
 * given.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.State

suspend fun loadMoreIfNeeded(shouldLoadMore: State<Boolean>, isLoading: Boolean, onLoadMore: (() -> Unit)?) {
    if (shouldLoadMore.value) {
        if (!isLoading) {
            if (onLoadMore != null) {
                onLoadMore.invoke()
            }
        }
    }
}
