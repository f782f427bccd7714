/*
 * One titled carousel row whose movie, series and channel lists each default to empty.
 */
package com.dalrotix.app.data.model

data class CategoryCarouselItem(
    val title: String,
    val type: ContentType,
    val movies: List<MovieItem> = emptyList(),
    val series: List<SeriesItem> = emptyList(),
    val channels: List<LiveChannel> = emptyList()
)
