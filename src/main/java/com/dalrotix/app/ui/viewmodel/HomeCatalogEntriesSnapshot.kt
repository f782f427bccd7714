/*
 * Copies homeCatalogEntries into a new list that later changes to the entries do not alter.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.repository.NormalizedCatalogEntry

suspend fun DalroTixViewModel.homeCatalogEntriesSnapshot(): List<NormalizedCatalogEntry> =
    homeCatalogEntries.toList()
