/*
 * Builds one cell of a lazy series grid from its index. It reads the SeriesItem at that position
 * and renders a SeriesMediaCard with a favorite highlight, an open action and an optional more
 * action. The first cell carries firstGridCardRequester, the same requester the header buttons use
 * as their down target, so the header and grid share it.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.SeriesItem

private class SeriesGridItemContent(
    private val seriesList: List<SeriesItem>,
    private val favoriteIds: Set<String>,
    private val favorites: List<FavoriteItem>,
    private val onToggleFavorite: ((SeriesItem) -> Unit)?,
    private val firstGridCardRequester: FocusRequester,
    private val onOpenSeries: (SeriesItem) -> Unit
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        // The index must be within seriesList, so the grid's item count has to come from this same
        // list or the lookup throws.
        val seriesItem = seriesList[index]
        SeriesMediaCard(series = seriesItem, 
            // The item's own flag wins; otherwise the id set, or the favorites list when the set is empty
            highlighted = {
                if (seriesItem.isFavorite) {
                    true
                } else {
                    if (favoriteIds.isNotEmpty()) {
                        favoriteIds.contains(seriesItem.id)
                    } else {
                        // This fallback scans the whole list; for example, an item whose id equals
                        // some favorite's contentId is highlighted even though its own flag is
                        // false.
                        favorites.any { 
                            it.contentId == seriesItem.id
                        }
                    }
                }
            }(), 
            onClick = { 
                onOpenSeries(seriesItem)
            }, 
            onMoreClick = if (onToggleFavorite != null) { 
                { 
                    onToggleFavorite(seriesItem)
                }
            } else { 
                // With no toggle callback, onMoreClick is null rather than an empty lambda.
                null 
            }, modifier = if ((index == 0)) { 
                // Only index 0 gets the requester, because one FocusRequester belongs to a single
                // node here; every other cell gets a plain Modifier.
                Modifier.focusRequester(firstGridCardRequester)
            } else { 
                Modifier
            }
        )
    }
}
