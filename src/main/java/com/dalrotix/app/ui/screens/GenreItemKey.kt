/*
 * Turns an index-and-genre key function into an index-only key, reading the genre from items.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.api.TmdbGenre

private class GenreItemKey(
    private val key: (index: Int, item: TmdbGenre) -> Any,
    private val items: List<TmdbGenre>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key.invoke(
            index,
            items[index],
        )
}
