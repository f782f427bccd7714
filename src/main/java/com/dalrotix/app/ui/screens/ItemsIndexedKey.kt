package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

class ItemsIndexedKey(private val key: (Int, MovieItem) -> Any?, private val items: List<MovieItem>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException, and key may return null.
        return key.invoke(index, items.get(index))
    }
}
