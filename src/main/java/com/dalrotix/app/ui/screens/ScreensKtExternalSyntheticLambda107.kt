/*
 * Binds a click callback to one NormalizedCatalogEntry; each call forwards both to
 * catalogEntryClick and returns its result.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.NormalizedCatalogEntry

class ScreensKtExternalSyntheticLambda107(
    @JvmField val onClick: Function1<*, *>,
    @JvmField val entry: NormalizedCatalogEntry
) : () -> Any? {

    override fun invoke(): Any? {
        return catalogEntryClick(onClick, entry)
    }
}
