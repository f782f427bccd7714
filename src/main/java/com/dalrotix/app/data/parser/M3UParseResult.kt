/*
 * Groups live channels, movies and series into one value, so a single return can carry all three
 * lists.
 */
package com.dalrotix.app.data.parser

import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

data class M3UParseResult(
    val channels: List<LiveChannel>,
    val movies: List<MovieItem>,
    val series: List<SeriesItem>,
)
