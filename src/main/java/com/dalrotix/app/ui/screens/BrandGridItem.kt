package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

/**
 * Grid entry that is either a movie or a series, with a key prefixed by its kind.
 */
sealed class BrandGridItem private constructor(val stableKey: String) {
    /**
     * Prefixes keep a movie and a series that share an id from sharing one key.
     */
    data class MovieEntry(val movie: MovieItem) : BrandGridItem("m_${movie.id}")
    data class SeriesEntry(val series: SeriesItem) : BrandGridItem("s_${series.id}")
}
