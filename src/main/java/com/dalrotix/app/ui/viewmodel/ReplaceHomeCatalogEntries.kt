/*
 * Replaces the home catalog entries wholesale and reports whether the add step changed the list.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.repository.NormalizedCatalogEntry

internal fun DalroTixViewModel.replaceHomeCatalogEntries(entries: List<NormalizedCatalogEntry>): Boolean {
    homeCatalogEntries.clear()
    return homeCatalogEntries.addAll(entries)
}
