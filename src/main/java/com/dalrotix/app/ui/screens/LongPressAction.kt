/*
 * Handles a long press on a continue-watching item after cancelling any pending D-pad hold job: in
 * D-pad mode it opens the item's actions through tvActionHistoryItem, otherwise it selects the
 * item by id, and a later click on that item clears the selection.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.HistoryItem
import kotlinx.coroutines.Job

internal class LongPressAction(
    private val item: HistoryItem,
    private val longPressJob: MutableState<Job?>,
    private val isDpadMode: MutableState<Boolean>,
    private val tvActionHistoryItem: MutableState<HistoryItem?>,
    private val selectedContinueWatchingId: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        longPressJob.value?.cancel()
        longPressJob.value = null
        if (isDpadMode.value) {
            tvActionHistoryItem.value = item
        } else {
            selectedContinueWatchingId.value = item.id
        }
    }
}
