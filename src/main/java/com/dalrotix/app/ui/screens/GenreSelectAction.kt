/*
 * Writes the genre's id and name as a new SelectedSeriesCategory into the shared state, so readers
 * of it recompose.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.api.TmdbGenre

internal class GenreSelectAction(
    private val genre: TmdbGenre,
    private val selectedCategoryDetail: MutableState<SelectedSeriesCategory?>
) : () -> Unit {
    override fun invoke() {
        selectedCategoryDetail.value = SelectedSeriesCategory(genre.id, genre.name)
    }
}
