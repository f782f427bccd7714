/*
 * Gives every in-range index the same content type, "movie"; out-of-range indexes throw.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

private class MovieItemContentType(
    private val items: List<MovieItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]

        return "movie"
    }
}
