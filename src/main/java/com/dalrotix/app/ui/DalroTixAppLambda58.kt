/*
 * Callback for a FavoriteItem: invoking it passes the captured LiveChannel snapshot list, the
 * one-argument callback, the channel action and the item to DalroTixAppLambdas.lambda58.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.LiveChannel

class DalroTixAppLambda58(
    val list: SnapshotStateList<LiveChannel?>,
    val callback: Function1<*, Unit>,
    val action: Function3<LiveChannel?, MutableState<Boolean?>?, Boolean?, Unit>
) : Function1<FavoriteItem?, Unit> {
    override fun invoke(p1: FavoriteItem?) = DalroTixAppLambdas.lambda58(list, callback, action, p1)
}
