/*
 * Function object that passes its captured dialog state to PlaylistsScreen3.dismissRenameDialog
 * when invoked.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class PlaylistsScreen3ExternalLambda0(
    val showRenameDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke(): Unit =
        PlaylistsScreen3.dismissRenameDialog(showRenameDialog)
}
