/*
 * Selects a stream tab by writing its name into the shared selected-tab state. Readers that
 * compare against that state then recompose.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class EpisodeSheetSelectTab(
    private val tabName: String,
    private val selectedStreamTabDelegate: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        selectedStreamTabDelegate.value = tabName
    }
}
