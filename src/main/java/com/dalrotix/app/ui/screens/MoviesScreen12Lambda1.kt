/*
 * Turns a genre row's index and its genre into a list item key through genreItemKey.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.api.TmdbGenre

class MoviesScreen12Lambda1 : Function2<Int, TmdbGenre, Any?> {
    override fun invoke(index: Int, genre: TmdbGenre): Any? {
        return genreItemKey(index, genre)
    }
}
