/*
 * Binds one genre's id and name to the load-more callback as a no-argument action.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.api.TmdbGenre

internal class GenreLoadMoreAction(
    private val onLoadMoreGenre: (Int, String) -> Unit,
    private val genre: TmdbGenre
) : () -> Unit {
    override fun invoke() {
        onLoadMoreGenre(genre.id, genre.name)
    }
}
