/*
 * Holds two snapshot lists and, on each no-argument call, passes both to onListsReset in
 * constructor order.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

public class DalroTixAppInnerLambda0(
    private val list: SnapshotStateList<*>,
    private val list1: SnapshotStateList<*>,
) : Function0<Unit> {

    override fun invoke() {
        return onListsReset(list, list1)
    }
}
