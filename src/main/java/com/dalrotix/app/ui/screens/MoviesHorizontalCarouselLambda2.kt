package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

/**
 * Falls back to the name plus index, e.g. "Dune#2".
 */
internal fun movieKey(
    index: Int,
    movie: MovieItem,
): String = movie.id.ifBlank { "${movie.name}#$index" }
