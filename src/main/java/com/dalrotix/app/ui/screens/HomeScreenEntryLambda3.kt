/*
 * Wraps homeScreenEntryAction3 in a named Function2 object that forwards each index and entry
 * unchanged.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.NormalizedCatalogEntry

class HomeScreenEntryLambda3 : Function2<Int, NormalizedCatalogEntry, Any?> {
    override fun invoke(index: Int, entry: NormalizedCatalogEntry): Any? =
        homeScreenEntryAction3(index, entry)
}
