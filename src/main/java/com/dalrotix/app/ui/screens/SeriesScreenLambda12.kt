/*
 * Calls onSelect with an id and a category fixed at construction, unlike SeriesScreenLambda11,
 * which reads its id only when invoked.
 */
package com.dalrotix.app.ui.screens

internal class SeriesScreenLambda12(
    private val onSelect: (Int?, SelectedSeriesCategory) -> Unit,
    private val selectedId: Int?,
    private val selectedCategory: SelectedSeriesCategory,
) : () -> Unit {
    override fun invoke() = onSelect(selectedId, selectedCategory)
}
