package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

private class GlobalSearchMovieContentType(
    private val items: List<MovieItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index before null is returned.
        items[index]
        // No content type is set, so every item shares the default one
        return null
    }
}
