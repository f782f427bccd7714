package com.dalrotix.app.ui.screens

import android.content.Context
import com.dalrotix.app.data.model.MovieItem

/** Passes the captured context and movie on to [movieDetailsLambda38]. */
class MovieDetailsScreenKtExternalSyntheticLambda38(
    val context: Context,
    val movie: MovieItem
) : () -> Any? {

    override fun invoke(): Any? {
        // Context precedes movie here, matching movieDetailsLambda38 rather than Lambda37.
        return movieDetailsLambda38(context, movie)
    }
}
