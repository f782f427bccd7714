/*
 * Holds the view model and hands each MovieItem it is invoked with to openMovieDetails, returning
 * that result.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

internal class ExternalSyntheticLambda27(  private val model: DalroTixViewModel) : Function1<MovieItem, Any> {  public override fun invoke(movie: MovieItem): Any {    return openMovieDetails(model, movie)  }}
