/*
 * Draws one scale-mode row for a lazy list, taking its label and description from the mode at the
 * given index. Selection compares the list index itself, not the mode, with the shared current
 * index. A click hands that same index to applyScaleMode.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class ScaleModeItem(
    private val scaleModes: List<VlcScaleMode>,
    private val applyScaleMode: (Int) -> Unit,
    private val currentScaleIndex: MutableIntState
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val mode = scaleModes[index]
        SettingsOptionRow(
            title = mode.label,
            subtitle = mode.description,
            tag = null,
            isSelected = currentScaleIndex.intValue == index,
            onClick = { applyScaleMode(index) }
        )
    }
}
