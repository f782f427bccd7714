/*
 * Gives every genre item a null content type, yet an out-of-range index still throws.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.api.TmdbGenre

private class GenreItemContentType(
    private val items: List<TmdbGenre>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null.also { items[index] }
}
