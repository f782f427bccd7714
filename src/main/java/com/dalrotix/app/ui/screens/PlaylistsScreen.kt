package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.util.TvUiUtils

/**
 * The sources ("Extensões") tab: the saved lists and add-ons, with add, update, rename and delete.
 * The rename dialog's state lives here; everything else is the caller's, reached through the
 * callbacks with the playlist id.
 */
@Composable
fun PlaylistsScreen(
    playlists: List<Playlist>,
    activePlaylistId: String?,
    onSelectPlaylist: (String) -> Unit,
    onAddPlaylist: () -> Unit,
    onDeletePlaylist: (String) -> Unit,
    onRenamePlaylist: (String, String) -> Unit,
    onUpdatePlaylist: (String) -> Unit,
    onUpdateAll: () -> Unit,
    userAddonBundles: List<UserAddonCatalogBundle> = emptyList(),
    onUserAddonSeeAll: (UserAddonCatalogBundle) -> Unit = {},
    hiddenHomeUserAddonIds: Set<String> = emptySet(),
    onToggleHiddenHome: (String) -> Unit = {},
) {
    val isTvMode = rememberTvModeState()
    val playlistToRename = remember { mutableStateOf<Playlist?>(null) }
    val renameText = remember { mutableStateOf("") }
    val screenEntryRequester = remember { FocusRequester() }
    PlaylistsScreen3(
        isTvMode, playlistToRename, onRenamePlaylist, renameText, onAddPlaylist, screenEntryRequester,
        onUpdateAll, playlists, activePlaylistId, userAddonBundles, hiddenHomeUserAddonIds, onSelectPlaylist,
        onUpdatePlaylist, onDeletePlaylist, onToggleHiddenHome, onUserAddonSeeAll
    )()
}

/** The D-pad mode as the MutableState the screen parts take; it follows TvUiUtils. */
@Composable
internal fun rememberTvModeState(): MutableState<Boolean> {
    val dpadMode by TvUiUtils.isDpadModeActive()
    return remember { mutableStateOf(dpadMode) }.also { it.value = dpadMode }
}

/** A playlist's list key: its id. */
internal fun screensLambda136(playlist: Playlist): Any = playlist.id

/** The badge beside a global playlist's name. */
@Composable
internal fun PlaylistGlobalBadge(accent: Color) {
    Text(
        "GLOBAL",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = accent,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold
    )
}

/** The label of an add-on's home-visibility switch: what a press will do. */
@Composable
internal fun PlaylistHomeBadge(isHiddenOnHome: Boolean) {
    Text(
        if (isHiddenOnHome) "Mostrar na Home" else "Ocultar da Home",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        color = Color.White,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}
