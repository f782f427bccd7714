/*
 * Adapts handleHistoryItem into a HistoryItem callback that captures the rawItems list and the
 * view model; the list is the live SnapshotStateList, so each call works on its contents at that
 * moment.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

// Class: DalroTixAppKtLambda3
// Interfaces: Function1<HistoryItem,Unit>

class DalroTixAppKtLambda3(
    @JvmField val rawItems: SnapshotStateList<*>,
    @JvmField val viewModel: DalroTixViewModel,
) : Function1<HistoryItem, Unit> {

    override fun invoke(historyItem: HistoryItem): Unit = handleHistoryItem(rawItems, viewModel, historyItem)
}
