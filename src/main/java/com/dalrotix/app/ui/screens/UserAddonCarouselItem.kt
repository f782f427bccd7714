/*
 * Places one user addon's catalog row in the home lazy list, gated by
 * TvOnDemandVerticalCarouselGate with the addon name as its title and a 246 dp placeholder height.
 * The whole bundle goes to UserAddonHomeCarouselRow, which receives the page, movie and series
 * callbacks unchanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate

internal class UserAddonCarouselItem(
    private val addonRowIndex: Int,
    private val addonBundle: UserAddonCatalogBundle,
    private val onOpenUserAddonPage: (UserAddonCatalogBundle) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onOpenSeries: (SeriesItem) -> Unit
) {
    @Composable
    fun LazyItemScope.Render() {
        TvOnDemandVerticalCarouselGate(
            rowIndex = addonRowIndex,
            title = addonBundle.addonName,
            placeholderHeight = 246.dp
        ) {
            UserAddonHomeCarouselRow(
                bundle = addonBundle,
                onOpenAddonPage = onOpenUserAddonPage,
                onOpenMovie = onOpenMovie,
                onOpenSeries = onOpenSeries
            )
        }
    }
}
