/*
 * Fixes one NormalizedCatalogEntry and a view model at construction, and every invocation passes
 * that same entry to onCatalogEntryOpen.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

public class DalroTixAppInnerLambda17(
    private val model: DalroTixViewModel,
    private val entry: NormalizedCatalogEntry,
) : Function0<Unit> {

    override fun invoke() {
        return onCatalogEntryOpen(model, entry)
    }
}
