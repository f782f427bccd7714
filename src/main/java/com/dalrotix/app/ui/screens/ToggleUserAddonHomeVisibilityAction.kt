/*
 * Binds a playlist to the Home-visibility toggle callback, which receives the playlist id.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.Playlist

private class ToggleUserAddonHomeVisibilityAction(
    private val onToggleUserAddonHomeVisibility: (String) -> Unit,
    private val playlist: Playlist
) : () -> Unit {
    override fun invoke() {
        onToggleUserAddonHomeVisibility(playlist.id)
    }
}
