/*
 * Wraps a call to carouselRowItems as a LazyListScope receiver function. It captures the catalog
 * bundle, item width, genre state and open callbacks so the row content can be passed around as
 * one object.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import com.dalrotix.app.data.model.StremioMetaItem
import com.dalrotix.app.data.repository.UserAddonCatalogBundle

class CarouselRowItemsAction(
    private val bundle: UserAddonCatalogBundle,
    private val itemWidth: Dp,
    private val onOpenMovie: (StremioMetaItem) -> Unit,
    private val selectedGenre: MutableState<String?>,
    private val onOpenSeries: (StremioMetaItem) -> Unit,
    private val onOpenCatalog: (StremioMetaItem) -> Unit,
) : Function1<LazyListScope, Unit> {
    override operator fun invoke(scope: LazyListScope) {
        // The argument order must match carouselRowItems' parameter list, with the scope last.
        carouselRowItems(bundle, itemWidth, onOpenMovie, selectedGenre, onOpenSeries, onOpenCatalog, scope)
    }
}
