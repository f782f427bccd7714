/*
 * Wraps the rename confirmation as a no-argument function object, forwarding its three captured
 * values to PlaylistsScreen33.confirmRename.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class PlaylistsScreen33ExternalLambda0(
    val showRenameDialog: MutableState<Boolean>,
    val onRename: (String, Boolean) -> Unit,
    val isTvMode: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke(): Unit =
        PlaylistsScreen33.confirmRename(showRenameDialog, onRename, isTvMode)
}
