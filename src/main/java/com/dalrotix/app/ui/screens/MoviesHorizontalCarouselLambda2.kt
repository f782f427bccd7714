package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

/**
 * Falls back to subjectId, then title plus index, e.g. "Dune#2".
 */
internal fun movieKey(
    index: Int,
    movie: MovieItem,
): String = movie.id.ifBlank { movie.subjectId.ifBlank { "${movie.title}#$index" } }
