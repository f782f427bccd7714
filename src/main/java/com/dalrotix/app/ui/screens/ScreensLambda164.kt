/*
 * Stateless key selector: each MovieItem goes to stableKey, and its result comes back untouched.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

import kotlin.jvm.functions.Function1

class ScreensLambda164() : Function1<MovieItem, Any?> {
    override operator fun invoke(p1: MovieItem): Any? = stableKey(p1)
}
