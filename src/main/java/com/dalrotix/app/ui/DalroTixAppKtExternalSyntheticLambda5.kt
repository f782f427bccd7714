/*
 * Handles a query string by calling onSearchQuery with the view model, two handlers, a snapshot
 * list, a five-argument episode callback and a mutable state held from construction, then the
 * query. The list and state are read by reference at call time.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class DalroTixAppKtExternalSyntheticLambda5(
    @JvmField val viewModel: DalroTixViewModel,
    @JvmField val firstHandler: Function1<*, *>,
    @JvmField val secondHandler: Function1<*, *>,
    @JvmField val list: SnapshotStateList<*>,
    @JvmField val onEpisodeChosen: Function5<*, *, *, *, *, *>,
    @JvmField val state: MutableState<*>
) : Function1<String, Any?> {

    override fun invoke(query: String): Any? {
        return onSearchQuery(viewModel, firstHandler, secondHandler, list, onEpisodeChosen, state, query)
    }
}
