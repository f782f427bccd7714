/*
 * Toggles a movie in the favorites table: a non-null existing entry means a delete by the movie's
 * id, otherwise a MOVIE favorite built from the movie is inserted.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem

// Removes the movie from favorites if it is already there, otherwise adds it.
suspend fun DalroTixViewModel.applyMovieFavorite(existing: FavoriteItem?, movie: MovieItem) {
    val db = db
    if (existing != null) {
        db.favoriteDao().deleteFavoriteByContentId(movie.id)
    } else {
        // The row id is the movie id with a "fav_" prefix, so id 42 becomes "fav_42".
        val fav = FavoriteItem(
            id = "fav_" + movie.id,
            contentId = movie.id,
            type = ContentType.MOVIE,
            title = movie.name,
            category = movie.category,
            streamUrl = movie.streamUrl,
            posterUrl = movie.posterUrl
        )
        db.favoriteDao().insertFavorite(fav)
    }
}
