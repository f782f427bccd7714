/*
 * Exposes normalizedEntryKey as a function object over NormalizedCatalogEntry and returns whatever
 * it yields.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.NormalizedCatalogEntry

class ScreensKtExternalSyntheticLambda10 : (NormalizedCatalogEntry) -> Any? {

    override fun invoke(entry: NormalizedCatalogEntry): Any? {
        return normalizedEntryKey(entry)
    }
}
