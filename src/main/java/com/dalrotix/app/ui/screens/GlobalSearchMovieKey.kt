package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

// Grid item key for a movie result.
internal class GlobalSearchMovieKey : Function2<Int, MovieItem, Any> {
  /**
   * Lazy grid keys must be unique across the whole grid, movie keys included.
   */
  override fun invoke(`p1`: Int, `p2`: MovieItem): Any =
      movieResultKey(`p1`, `p2`)
}
