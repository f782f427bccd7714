/*
 * Wraps homeScreenEntryAction2 in a named Function2 object that forwards each index and entry
 * unchanged.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.NormalizedCatalogEntry

class HomeScreenEntryLambda2 : Function2<Int, NormalizedCatalogEntry, Any?> {
    override fun invoke(index: Int, entry: NormalizedCatalogEntry): Any? =
        homeScreenEntryAction2(index, entry)
}
