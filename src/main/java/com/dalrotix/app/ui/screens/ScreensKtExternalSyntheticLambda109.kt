/*
 * Binds a long-click callback to one NormalizedCatalogEntry; each call forwards both to
 * catalogEntryLongClick and returns its result.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.NormalizedCatalogEntry

class ScreensKtExternalSyntheticLambda109(
    @JvmField val onLongClick: Function1<*, *>,
    @JvmField val entry: NormalizedCatalogEntry
) : () -> Any? {

    override fun invoke(): Any? {
        return catalogEntryLongClick(onLongClick, entry)
    }
}
