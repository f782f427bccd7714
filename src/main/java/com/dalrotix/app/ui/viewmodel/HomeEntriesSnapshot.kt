/*
 * Copies the view model's home catalog entries into a fresh list for callers to read.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.repository.NormalizedCatalogEntry

internal class HomeEntriesSnapshot(private val model: DalroTixViewModel) {
    internal fun snapshot(): List<NormalizedCatalogEntry> {
        return model.homeCatalogEntries.toList()
    }
}
