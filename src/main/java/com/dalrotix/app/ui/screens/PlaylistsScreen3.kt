/*
 * Draws a screen with a header, two action buttons, a lazily built list of playlist rows, and a
 * rename dialog layered on top when needed. The dialog is driven by two MutableState values,
 * playlistToRename and renameText, which are also handed to PlaylistItemContent, so a row can open
 * the dialog by setting them and this class closes it by resetting playlistToRename to null. In TV
 * mode, the dialog's text field asks for focus as soon as the dialog appears. All other user
 * actions go straight out through the constructor callbacks, and the screen holds no state of its
 * own beyond the remembered focus requester.
 */
package com.dalrotix.app.ui.screens

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.util.tvDpadFocusable
import kotlinx.coroutines.delay

internal class PlaylistsScreen3(
    private val isTvMode: MutableState<Boolean>,
    private val playlistToRename: MutableState<Playlist?>,
    private val onRename: (String, String) -> Unit,
    private val renameText: MutableState<String>,
    private val onOpenAdd: () -> Unit,
    private val screenEntryRequester: FocusRequester,
    private val onUpdateAll: () -> Unit,
    private val playlists: List<Playlist>,
    private val activePlaylistId: String?,
    private val userAddonBundles: List<UserAddonCatalogBundle>,
    private val hiddenUserAddonHomeIds: Set<String>,
    private val onSelect: (String) -> Unit,
    private val onUpdatePlaylist: (String) -> Unit,
    private val onDelete: (String) -> Unit,
    private val onToggleUserAddonHomeVisibility: (String) -> Unit,
    private val onOpenUserAddonCatalog: (UserAddonCatalogBundle) -> Unit
) {
    @Composable
    operator fun invoke() {
        // The dialog is shown only while a playlist is stored here. Every way of leaving it writes
        // null, which removes it on the next recomposition.
        if (playlistToRename.value != null) {
            // remember keeps one requester across recompositions, so the effect below and the text
            // field's focusRequester modifier point at the same node.
            val focusRequester = remember { FocusRequester() }
            // Keyed on both values, the effect restarts when a different playlist is chosen or TV
            // mode changes. When TV mode is false it finishes without touching focus.
            LaunchedEffect(playlistToRename.value, isTvMode.value) {
                if (isTvMode.value) {
                    // On API 33 (TIRAMISU) and above it waits 40 ms before requesting focus. Below
                    // that level it requests focus at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) delay(40)
                    // requestFocus throws IllegalStateException when the requester is not yet
                    // attached to a composed node. Catching it keeps the effect from crashing and
                    // leaves focus as it was.
                    try {
                        focusRequester.requestFocus()
                    } catch (_: IllegalStateException) {
                    }
                }
            }
            // Outside taps and back only clear the state, with no rename. IME Done and the confirm
            // button both call onRename(id, text) only when the text is not blank. For example, "
            // " just closes the dialog, while " Filmes " is passed on untrimmed. Both then close
            // the dialog even when no rename happened.
            AlertDialog(
                onDismissRequest = { playlistToRename.value = null },
                containerColor = MaterialTheme.colorScheme.surfaceVariant,
                title = { Text("Renomear Lista") },
                text = {
                    OutlinedTextField(
                        value = renameText.value,
                        onValueChange = { renameText.value = it },
                        label = { Text("Novo Nome") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                val id = playlistToRename.value?.id
                                if (id != null && renameText.value.isNotBlank()) onRename(id, renameText.value)
                                playlistToRename.value = null
                            }
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester),
                    )
                },
                confirmButton = {
                    TextButton(onClick = {
                        playlistToRename.value?.id?.let { id ->
                            if (renameText.value.isNotBlank()) onRename(id, renameText.value)
                        }
                        playlistToRename.value = null
                    }) {
                        Text("Salvar")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { playlistToRename.value = null }) {
                        // Like onDismissRequest, cancel skips onRename and leaves renameText
                        // holding whatever was typed.
                        Text("Cancelar")
                    }
                }
            )
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.Extension,
                    contentDescription = "Extensões",
                    modifier = Modifier.size(22.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Text(
                    "Extensões",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
            }
            // With weight(1f) each, the two buttons split the width left after the 12 dp gap
            // equally.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // This button gets screenEntryRequester, so whoever owns that requester can move
                // focus here when the screen opens.
                Button(
                    onClick = onOpenAdd,
                    modifier = Modifier
                        .weight(1f)
                        .tvDpadFocusable(shape = RoundedCornerShape(10.dp), focusRequester = screenEntryRequester),
                    colors = ButtonDefaults.buttonColors(MaterialTheme.colorScheme.primary)
                ) { Text("Adicionar Lista +") }
                // It gets the same D-pad focus styling as the button beside it but no external
                // requester.
                Button(
                    onClick = onUpdateAll,
                    modifier = Modifier
                        .weight(1f)
                        .tvDpadFocusable(shape = RoundedCornerShape(10.dp)),
                    colors = ButtonDefaults.buttonColors(Color.DarkGray)
                ) { Text("Atualizar Todos") }
            }
            Spacer(Modifier.height(16.dp))
            // The 32 dp bottom padding lets the last row scroll clear of the screen edge.
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(bottom = 32.dp)
            ) {
                // One row per playlist, keyed by id: global rows, add-on buttons and the rename,
                // update and delete actions are drawn by PlaylistItemContent.
                val itemContent = PlaylistItemContent(
                    playlists, activePlaylistId, userAddonBundles, hiddenUserAddonHomeIds,
                    { onSelect(it.id) }, onUpdatePlaylist, onDelete, playlistToRename, renameText,
                    onToggleUserAddonHomeVisibility, onOpenUserAddonCatalog
                )
                // The row count equals playlists.size, and each index is passed to itemContent.
                // LazyColumn requires every key to be unique and throws on a duplicate, so the key
                // built from playlists must differ per row.
                items(
                    playlists.size,
                    key = PlaylistItemsKey(::screensLambda136, playlists),
                    contentType = PlaylistItemsContentType(PlaylistItemsDefaultKey, playlists)
                ) { index -> with(itemContent) { invoke(index) } }
            }
        }
    }

    /**
     * The helper acts on a separate Boolean flag rather than playlistToRename, so calling it does
     * not close the dialog drawn by invoke.
     */
    internal companion object {
        /** Closes a rename dialog driven by a Boolean flag. */
        fun dismissRenameDialog(showRenameDialog: MutableState<Boolean>) {
            showRenameDialog.value = false
        }
    }
}
