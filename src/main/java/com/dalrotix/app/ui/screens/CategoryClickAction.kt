/*
 * Click callback for one category row: it writes the category name into three shared states and,
 * only in D-pad mode, also moves focus to the channel panel for that category.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class CategoryClickAction(
    private val categoryName: String,
    private val requestFocusOnChannelPanel: (String, Boolean) -> Unit,
    private val focusedCategoryName: MutableState<String>,
    private val overlaySelectedCategory: MutableState<String>,
    private val selectedCategory: MutableState<String>,
    private val isTvDpadMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        focusedCategoryName.value = categoryName
        overlaySelectedCategory.value = categoryName
        selectedCategory.value = categoryName
        if (isTvDpadMode.value) requestFocusOnChannelPanel(categoryName, false)
    }
}
