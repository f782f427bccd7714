/*
 * Builds a click handler that records one category as selected and closes the category sheet; both
 * states belong to the caller, and this object only writes them.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CategorySelectAction(
    private val cat: String,
    private val selectedCategory: MutableState<String>,
    private val isCategorySheetOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectedCategory.value = cat
        isCategorySheetOpen.value = false
    }
}
