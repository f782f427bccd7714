/*
 * Focus rules for one category row: Left and Right are cancelled, the first row sends Up to
 * panel1BackFocusRequester, and the last loaded row cancels Down.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class CategoryFocusProperties(
    private val index: Int,
    private val panel1BackFocusRequester: FocusRequester,
    private val isLastLoadedCategory: Boolean
) : Function1<FocusProperties, Unit> {
    override fun invoke(p1: FocusProperties) {
        p1.left = FocusRequester.Cancel
        p1.right = FocusRequester.Cancel
        if (index == 0) {
            p1.up = panel1BackFocusRequester
        }
        // Stops focus leaving past the end of the loaded rows.
        if (isLastLoadedCategory) {
            p1.down = FocusRequester.Cancel
        }
    }
}
