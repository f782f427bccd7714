/*
 * Callback object passing a selected HistoryItem and the captured DalroTixViewModel to
 * RenderHomeScreenContent.onHistoryItemSelected.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class HistoryItemHandler(private val viewModel: DalroTixViewModel) : Function1<HistoryItem, Unit> {
    override fun invoke(p1: HistoryItem) {
        RenderHomeScreenContent.onHistoryItemSelected(viewModel, p1)
    }
}
