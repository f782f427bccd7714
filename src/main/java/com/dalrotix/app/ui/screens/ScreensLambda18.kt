/*
 * Stateless selector that returns the result of stableMovieKey for each MovieItem and keeps
 * nothing between calls.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

import kotlin.jvm.functions.Function1

class ScreensLambda18() : Function1<MovieItem, Any?> {
    override operator fun invoke(p1: MovieItem): Any? = stableMovieKey(p1)
}
