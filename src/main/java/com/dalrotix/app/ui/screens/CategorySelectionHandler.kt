/*
 * Focus-change callback for one category row. It copies the focus flag into isFocusedCategory. On
 * gaining focus it records this row as the focused category and applies the same page-growth rule
 * as CategoryKeyHandler.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class CategorySelectionHandler(
    private val categoryName: String,
    private val index: Int,
    private val pagedOverlayCategories: List<String>,
    private val categories: List<String>,
    private val isFocusedCategory: MutableState<Boolean>,
    private val focusedCategoryName: MutableState<String>,
    private val overlayCategoryPageLimit: MutableIntState
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        isFocusedCategory.value = p1
        if (p1) {
            focusedCategoryName.value = categoryName
            // Running this on focus as well as on Down also grows the list for rows reached
            // without the Down key; the limit never goes past categories.size.
            if (index >= pagedOverlayCategories.size - 16 && overlayCategoryPageLimit.intValue < categories.size) {
                overlayCategoryPageLimit.intValue = (overlayCategoryPageLimit.intValue + 60).coerceAtMost(categories.size)
            }
        }
    }
}
