/*
 * Marks the detail views as hidden when its effect leaves composition: dispose passes false to
 * both visibility callbacks and skips any callback that is null.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult

class DetailVisibilityDisposable(
    private val onDetailViewVisibilityChanged: ((Boolean) -> Unit)?,
    private val onCategoryDetailVisibilityChanged: ((Boolean) -> Unit)?
) : DisposableEffectResult {
    override fun dispose() {
        onDetailViewVisibilityChanged?.invoke(false)
        onCategoryDetailVisibilityChanged?.invoke(false)
    }
}
