/*
 * Handles a tapped HistoryItem by passing two snapshot lists, the view model and a string to
 * onHistoryItemClick, ahead of the item. The string is fixed when this object is built, while the
 * lists reflect their contents at call time.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class DalroTixAppKtExternalSyntheticLambda35(
    @JvmField val firstList: SnapshotStateList<*>,
    @JvmField val viewModel: DalroTixViewModel,
    @JvmField val secondList: SnapshotStateList<*>,
    @JvmField val text: String
) : Function1<HistoryItem, Any?> {

    override fun invoke(item: HistoryItem): Any? {
        return onHistoryItemClick(firstList, viewModel, secondList, text, item)
    }
}
