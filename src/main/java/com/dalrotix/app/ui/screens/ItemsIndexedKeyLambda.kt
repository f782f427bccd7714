package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

/** Stable key for carousel items. */
val stremioCatalogKey: (Int, MovieItem) -> Any =
    { index, movie -> movieKey(index, movie) }
