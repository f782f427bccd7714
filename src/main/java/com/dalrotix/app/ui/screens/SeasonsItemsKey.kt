/*
 * Adapts an index-and-item key function to the index-only key lookup the season list needs.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeasonItem

/** Claves de la LazyColumn de temporadas. */
class SeasonsItemsKey(
    private val key: (index: Int, item: SeasonItem) -> Any,
    private val items: List<SeasonItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
