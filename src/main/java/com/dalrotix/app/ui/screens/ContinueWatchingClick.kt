/*
 * Routes a click on a continue-watching item: onOpenContinueWatching receives the item when it is
 * supplied, otherwise onPlay starts its stream URL, title and type directly. Shared MutableState
 * from the caller decides whether the click acts at all.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HistoryItem

internal class ContinueWatchingClick(
    private val onOpenContinueWatching: ((HistoryItem) -> Unit)?,
    private val item: HistoryItem,
    private val onPlay: (String, String, ContentType) -> Unit,
    private val isDpadMode: MutableState<Boolean>,
    private val tvActionHistoryItem: MutableState<HistoryItem?>,
    private val selectedContinueWatchingId: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        if (isDpadMode.value) {
            // While tvActionHistoryItem holds any item, its actions are showing, so D-pad clicks
            // do nothing.
            if (tvActionHistoryItem.value == null) {
                if (onOpenContinueWatching != null) {
                    onOpenContinueWatching.invoke(item)
                } else {
                    onPlay(item.streamUrl, item.title, item.type)
                }
            }
        } else if (selectedContinueWatchingId.value == item.id) {
            selectedContinueWatchingId.value = null
        } else if (onOpenContinueWatching != null) {
            onOpenContinueWatching.invoke(item)
        } else {
            onPlay(item.streamUrl, item.title, item.type)
        }
    }
}
