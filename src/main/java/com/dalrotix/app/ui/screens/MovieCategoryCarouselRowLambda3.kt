/*
 * Stateless (index, movie) key function delegating to keyForMovie; its shape fits what
 * ItemsIndexedKey adapts.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

class MovieCategoryCarouselRowLambda3() : Function2<Int, MovieItem, Any> {
    override operator fun invoke(index: Int, movie: MovieItem): Any {
        return com.dalrotix.app.ui.screens.keyForMovie(index, movie)
    }
}
