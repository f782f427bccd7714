package com.dalrotix.app.ui.screens

import androidx.compose.runtime.State

/**
 * Skipped while a load is running, so repeated checks never stack duplicate requests.
 */
private suspend fun loadMoreIfNeeded(shouldLoadMore: State<Boolean>, isLoadingMore: Boolean, onLoadMore: (() -> Unit)?) { if (shouldLoadMore.value && !isLoadingMore) onLoadMore?.invoke() }
