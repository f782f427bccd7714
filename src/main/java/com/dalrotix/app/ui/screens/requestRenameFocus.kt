/*
 * Moves focus to the rename input one frame later, in TV mode only.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestRenameFocus(
    renameInputRequester: FocusRequester,
    isTvMode: MutableState<Boolean>
): Unit {
    if (!isTvMode.value) return
    // Waiting one frame gives the input a chance to be composed first.
    withFrameNanos { }
    // A failing request is swallowed instead of thrown.
    runCatching { renameInputRequester.requestFocus() }
}
