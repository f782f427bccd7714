/*
 * Wraps a captured function and Compose state so that each MovieItem passed to invoke goes to
 * onMovieSelected along with both.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.MovieItem

internal class ExternalSyntheticLambda26(  private val function: Function1<*, *>,  private val state: MutableState<*>) : Function1<MovieItem, Any> {  public override fun invoke(movie: MovieItem): Any {    return onMovieSelected(function, state, movie)  }}
