/*
 * Renders the grid cell at a given index as an AddonGridPosterItem. Its click action is an
 * OpenMetaItemAction built from that item, the catalog bundle and the movie and series callbacks.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.dalrotix.app.data.model.StremioMetaItem
import com.dalrotix.app.data.repository.UserAddonCatalogBundle

class GridPosterCell(
    private val items: List<StremioMetaItem>,
    private val onOpenMovie: (StremioMetaItem) -> Unit,
    private val bundle: UserAddonCatalogBundle,
    private val onOpenSeries: (StremioMetaItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val item = items[index]
        AddonGridPosterItem(item, OpenMetaItemAction(item, onOpenMovie, bundle, onOpenSeries))
    }
}
