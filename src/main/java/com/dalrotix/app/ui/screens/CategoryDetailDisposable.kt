/*
 * When the owning Compose effect is disposed, passes false to the optional visibility callback; a
 * null callback does nothing.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult

internal class CategoryDetailDisposable(
    private val onCategoryDetailVisibilityChanged: ((Boolean) -> Unit)?
) : DisposableEffectResult {
    override fun dispose() {
        onCategoryDetailVisibilityChanged?.invoke(false)
    }
}
