/*
 * Packages fourteen category-detail values into a (Composer, Int) -> Any? function object that
 * calls categoryDetailContent when invoked. The values are fixed at construction, so every call
 * passes the same snapshot, whatever has changed since.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.MovieItem

public class CategoryDetailContentAction(
    private val initialIndex: Int?,
    private val categoryTitle: String,
    private val movies: List<MovieItem>,
    private val isLoading: Boolean,
    private val categories: List<Triple<String, String, Int>>,
    private val selectedIds: Set<String>,
    private val onBack: () -> Unit,
    private val onOpenSearch: () -> Unit,
    private val onMovieClick: (MovieItem) -> Unit,
    private val onItemSelected: (Int) -> Unit,
    private val onRetry: () -> Unit,
    private val firstCount: Int,
    private val secondCount: Int,
    private val thirdCount: Int,
) : (Composer, Int) -> Any? {
    /**
     * The captured values go out in constructor order, with composer and changed appended last,
     * and the callee's result is returned unchanged.
     */
    public override fun invoke(composer: Composer, changed: Int): Any? = categoryDetailContent(initialIndex,
        categoryTitle,
        movies, isLoading, categories, selectedIds, onBack, onOpenSearch, onMovieClick, onItemSelected,
        onRetry, firstCount, secondCount, thirdCount, composer, changed)

}
