/*
 * Binds a genre, which may be null, and a category to onCategorySelected, so the pair fires as a
 * no-argument callback; both values are fixed at construction.
 */
package com.dalrotix.app.ui.screens

internal class MoviesScreenLambda11(
    val onCategorySelected: Function2<Int?, SelectedMovieCategory, Unit>,
    val selectedGenre: Int?,
    val selectedCategory: SelectedMovieCategory,
) : Function0<Unit> {
    override fun invoke() {
        onCategorySelected(selectedGenre, selectedCategory)
    }
}
