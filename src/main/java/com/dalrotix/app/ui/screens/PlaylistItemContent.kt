/*
 * Renders one playlist row in a lazy list by looking the playlist up by index and deciding its
 * styling and interaction. It works out global status from the id prefix and finds the user addon
 * bundle whose playlistId matches. It then passes all flags and callbacks to PlaylistItemRow,
 * which draws the row content. The two MutableState fields are passed through unchanged, so rename
 * state written by the row is visible to their owner.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.tvDpadFocusable

internal class PlaylistItemContent(
    private val items: List<Playlist>,
    private val activePlaylistId: String?,
    private val userAddonBundles: List<UserAddonCatalogBundle>,
    private val hiddenUserAddonHomeIds: Set<String>,
    private val onSelect: (Playlist) -> Unit,
    private val onUpdatePlaylist: (String) -> Unit,
    private val onDelete: (String) -> Unit,
    private val playlistToRename: MutableState<Playlist?>,
    private val renameText: MutableState<String>,
    private val onToggleUserAddonHomeVisibility: (String) -> Unit,
    private val onOpenUserAddonCatalog: (UserAddonCatalogBundle) -> Unit
) {
    /**
     * The lazy list calls this once per index, and the index must be within items or items[index]
     * throws.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val playlist = items[index]
        // Example: id "global_m3u_x" gives isGlobalM3u true and isGlobalAddon false, so isGlobal
        // is true and the accent is the fixed M3U color instead of orangePrimary.
        val isGlobalAddon = playlist.id.startsWith("global_addon_")
        val isGlobalM3u = playlist.id.startsWith("global_m3u_")
        val isGlobal = isGlobalAddon || isGlobalM3u
        val isActive = playlist.id == activePlaylistId
        val accentColor = if (isGlobalM3u) Color(0xFF2DD4BF) else orangePrimary
        // Only non-global ADDON_JSON playlists can match a bundle. If several bundles share the
        // playlistId, the first one wins, and no match gives null.
        val matchedBundle = if (!isGlobal && playlist.type == PlaylistType.ADDON_JSON) {
            userAddonBundles.firstOrNull { it.playlistId == playlist.id }
        } else {
            null
        }
        // Hidden-on-Home is true only when a bundle matched, so an id in hiddenUserAddonHomeIds
        // without a bundle still gives false.
        val isHiddenOnHome = matchedBundle != null && hiddenUserAddonHomeIds.contains(playlist.id)

        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    // Global playlists are not focusable or selectable
                    if (isGlobal) {
                        Modifier
                    } else {
                        // The focus outline uses the same 12dp rounded shape as the Surface, so it
                        // matches the card's corners.
                        Modifier
                            .tvDpadFocusable(RoundedCornerShape(12.dp), scaleOnFocus = 1.01f)
                            .clickable { onSelect(playlist) }
                    }
                ),
            shape = RoundedCornerShape(12.dp),
            color = if (isActive) {
                // The active playlist gets surfaceVariant so it stands out from the other rows.
                MaterialTheme.colorScheme.surfaceVariant
            } else {
                MaterialTheme.colorScheme.surface
            }
        ) {
            // Content() runs inside the Surface, so the row draws over the background chosen
            // above.
            PlaylistItemRow(
                playlist = playlist,
                isGlobal = isGlobal,
                isGlobalM3u = isGlobalM3u,
                isGlobalAddon = isGlobalAddon,
                globalAccent = accentColor,
                matchedAddonBundle = matchedBundle,
                isHiddenOnHome = isHiddenOnHome,
                onUpdatePlaylist = onUpdatePlaylist,
                onDelete = onDelete,
                playlistToRename = playlistToRename,
                renameText = renameText,
                onToggleUserAddonHomeVisibility = onToggleUserAddonHomeVisibility,
                onOpenUserAddonCatalog = onOpenUserAddonCatalog
            ).Content()
        }
    }
}
