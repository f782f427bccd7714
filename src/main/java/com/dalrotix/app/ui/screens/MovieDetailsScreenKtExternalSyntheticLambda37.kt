package com.dalrotix.app.ui.screens

import android.content.Context
import com.dalrotix.app.data.model.MovieItem

/** Passes the captured movie and context on to [movieDetailsLambda37]. */
class MovieDetailsScreenKtExternalSyntheticLambda37(
    val movie: MovieItem,
    val context: Context
) : () -> Any? {

    override fun invoke(): Any? {
        // Movie comes before context here, the reverse of Lambda38; follow each target's order.
        return movieDetailsLambda37(movie, context)
    }
}
