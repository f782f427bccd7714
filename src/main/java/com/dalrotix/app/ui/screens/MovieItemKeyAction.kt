/*
 * Turns a grid index into an item key by calling movieItemKey with the captured movie list.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

public class MovieItemKeyAction(private val movies: List<MovieItem>) : (Int) -> Any? {
    public override fun invoke(index: Int): Any? = movieItemKey(movies, index)

}
