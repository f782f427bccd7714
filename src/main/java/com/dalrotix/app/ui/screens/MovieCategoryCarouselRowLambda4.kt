/*
 * Maps a list position to its content type through contentTypeAt, using the captured row index.
 */
package com.dalrotix.app.ui.screens

class MovieCategoryCarouselRowLambda4(private val index: Int) : Function1<Int, Any?> {
    override operator fun invoke(position: Int): Any? {
        return com.dalrotix.app.ui.screens.contentTypeAt(index, position)
    }
}
