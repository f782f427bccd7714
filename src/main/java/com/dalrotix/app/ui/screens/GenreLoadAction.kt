/*
 * Binds one genre's id and name to the ensure-loaded callback as a no-argument action.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.api.TmdbGenre

internal class GenreLoadAction(
    private val onEnsureGenreLoaded: (Int, String) -> Unit,
    private val genre: TmdbGenre
) : () -> Unit {
    override fun invoke() {
        onEnsureGenreLoaded(genre.id, genre.name)
    }
}
