/*
 * Stateless wrapper mapping each catalog entry to whatever catalogEntryKey returns for it.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.NormalizedCatalogEntry

class CatalogEntryKeyLambda() : (NormalizedCatalogEntry) -> Any {
  override operator fun invoke(p1: NormalizedCatalogEntry): Any = catalogEntryKey(p1)
}
