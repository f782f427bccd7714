/*
 * Runs seriesScreenAction3 with a genre list and a genre map that are both captured when the
 * callback is created.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.api.TmdbGenre

internal class SeriesScreenLambda10(
    private val categoryGenres: List<TmdbGenre>,
    private val localGenres: Map<String, SelectedSeriesCategory>,
) : () -> Unit {
    override fun invoke() = seriesScreenAction3(categoryGenres, localGenres)
}
