/*
 * Passes each MovieItem, together with the captured function, to forwardMoviePlay and returns its
 * result.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.MovieItem

internal class ExternalSyntheticLambda39(private val function: Function1<*, *>) : Function1<MovieItem, Any> {  public override fun invoke(movie: MovieItem): Any {    return forwardMoviePlay(function, movie)  }}
