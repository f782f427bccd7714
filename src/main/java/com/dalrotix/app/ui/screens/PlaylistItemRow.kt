/*
 * Draws one playlist entry as Compose UI: a header with the name, an optional global badge, a
 * summary line, an optional last-updated date and action buttons, followed by an add-on row when a
 * bundle is matched. The class keeps no state of its own. Data comes in only through constructor
 * values, and user actions leave through the callback lambdas or by writing into the two rename
 * MutableState holders. The boolean flags are independent, so the branches below resolve overlaps
 * in a fixed order. Content must be called from a composable context.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.tvDpadFocusable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every parameter is read-only here except playlistToRename and renameText. The edit click writes
 * to those, so whichever code owns and observes them receives the chosen playlist and its current
 * name.
 */
internal class PlaylistItemRow(
    private val matchedAddonBundle: UserAddonCatalogBundle?,
    private val isGlobal: Boolean,
    private val isGlobalM3u: Boolean,
    private val onUpdatePlaylist: (String) -> Unit,
    private val playlist: Playlist,
    private val isGlobalAddon: Boolean,
    private val globalAccent: Color,
    private val onDelete: (String) -> Unit,
    private val playlistToRename: MutableState<Playlist?>,
    private val renameText: MutableState<String>,
    private val isHiddenOnHome: Boolean,
    private val onToggleUserAddonHomeVisibility: (String) -> Unit,
    private val onOpenUserAddonCatalog: (UserAddonCatalogBundle) -> Unit
) {
    @Composable
    fun Content() {
        // An outer column stacks the header row and the optional add-on row, with 10dp between
        // them.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // SpaceBetween, together with the weighted text column, keeps the action buttons
            // pinned to the right edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // weight(1f) gives this column all width the buttons leave free, so a long name
                // cannot push the buttons out of the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(playlist.name, color = Color.White, fontWeight = FontWeight.Bold)
                        // The badge depends only on isGlobal, so it appears for global add-ons and
                        // global M3U entries alike.
                        if (isGlobal) {
                            Surface(
                                shape = RoundedCornerShape(6.dp),
                                color = globalAccent.copy(alpha = 0.16f),
                                border = BorderStroke(0.8.dp, globalAccent.copy(alpha = 0.45f))
                            ) {
                                PlaylistGlobalBadge(accent = globalAccent)
                            }
                        }
                    }
                    // isGlobalAddon is tested before isGlobalM3u, so an entry with both flags set
                    // shows the add-on text and no counts.
                    if (isGlobalAddon) {
                        Text(
                            text = "Add-on Global • Ativo automaticamente",
                            color = Color.Gray,
                            fontSize = 11.sp
                        )
                    } else if (isGlobalM3u) {
                        Text(
                            text = "M3U Global • Aberta para todos • Canais: ${playlist.liveCount} • Filmes: ${playlist.movieCount} • Séries: ${playlist.seriesCount}",
                            color = Color.Gray,
                            fontSize = 11.sp
                        )
                    } else {
                        val sourceTypeLabel = when (playlist.type) {
                            PlaylistType.M3U -> {
                                when {
                                    playlist.url?.startsWith("file:", ignoreCase = true) == true -> "M3U (Arquivo do Dispositivo)"
                                    playlist.url?.startsWith("content:", ignoreCase = true) == true -> "M3U (Arquivo do Dispositivo)"
                                    else -> "M3U (URL)"
                                }
                            }
                            else -> playlist.type.name
                        }
                        Text(
                            text = "Tipo: $sourceTypeLabel • Canais: ${playlist.liveCount} • Filmes: ${playlist.movieCount} • Séries: ${playlist.seriesCount}",
                            color = Color.Gray,
                            fontSize = 11.sp
                        )
                    }
                    // lastUpdated is passed to Date as epoch milliseconds. A value of zero or
                    // below hides the line entirely.
                    if (playlist.lastUpdated > 0) {
                        // A new formatter is built on each recomposition. It uses a day/month/year
                        // pattern with a 24-hour clock in the default locale and time zone.
                        val dateStr = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(playlist.lastUpdated))
                        Text("Atualizado em: $dateStr", color = MaterialTheme.colorScheme.primary, fontSize = 10.sp)
                    }
                }
                // Non-global entries get refresh, edit and delete buttons. A global entry gets a
                // refresh button only when isGlobalM3u is set, so a global add-on gets no buttons
                // here.
                if (!isGlobal) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        // Keying remember on both the callback and the playlist rebuilds the
                        // lambda when either one changes. Without that, a recycled row could keep
                        // sending an older playlist id.
                        IconButton(onClick = remember(onUpdatePlaylist, playlist) { { onUpdatePlaylist(playlist.id) } }, modifier = Modifier.tvDpadFocusable(CircleShape, scaleOnFocus = 1.08f)) {
                            Icon(Icons.Default.Refresh, "Atualizar", tint = MaterialTheme.colorScheme.primary)
                        }
                        IconButton(
                            onClick = remember(playlist) {
                                {
                                    // Both holders are written in the same click, so the rename
                                    // text starts from the current name of the playlist just
                                    // selected.
                                    playlistToRename.value = playlist
                                    renameText.value = playlist.name
                                }
                            },
                            modifier = Modifier.tvDpadFocusable(CircleShape, scaleOnFocus = 1.08f)
                        ) {
                            Icon(Icons.Default.Edit, "Editar", tint = Color.Gray)
                        }
                        // Only the id is handed to onDelete, and this row shows no confirmation
                        // step.
                        IconButton(onClick = remember(onDelete, playlist) { { onDelete(playlist.id) } }, modifier = Modifier.tvDpadFocusable(CircleShape, scaleOnFocus = 1.08f)) {
                            Icon(Icons.Default.Delete, "Excluir", tint = Color.Red.copy(alpha = 0.7f))
                        }
                    }
                } else if (isGlobalM3u) {
                    // A global M3U list refreshes through the same onUpdatePlaylist callback as a
                    // user playlist, using a cyan tint instead.
                    IconButton(onClick = remember(onUpdatePlaylist, playlist) { { onUpdatePlaylist(playlist.id) } }, modifier = Modifier.tvDpadFocusable(CircleShape, scaleOnFocus = 1.08f)) {
                        Icon(Icons.Default.Refresh, contentDescription = "Atualizar playlist global", tint = Color(0xFF00E5FF))
                    }
                }
            }
            // This row appears only when a bundle was matched, whatever the playlist type or
            // global flags.
            matchedAddonBundle?.let { bundle ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val openShape = RoundedCornerShape(10.dp)
                    Surface(
                        color = orangePrimary,
                        shape = openShape,
                        onClick = { onOpenUserAddonCatalog(bundle) },
                        modifier = Modifier.tvDpadFocusable(openShape, scaleOnFocus = 1.04f)
                    ) {
                        Text("Abrir add-on", color = Color.Black, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp))
                    }

                    val toggleShape = RoundedCornerShape(10.dp)
                    // The colours follow isHiddenOnHome: an orange tint and border when hidden,
                    // and neutral dark tones when shown.
                    Surface(
                        color = if (isHiddenOnHome) orangePrimary.copy(alpha = 0.16f) else Color(0xFF232734),
                        shape = toggleShape,
                        border = BorderStroke(
                            1.dp,
                            if (isHiddenOnHome) orangePrimary.copy(alpha = 0.55f) else Color(0xFF343B4D)
                        ),
                        onClick = remember(onToggleUserAddonHomeVisibility, playlist) {
                            { onToggleUserAddonHomeVisibility(playlist.id) }
                        },
                        modifier = Modifier.tvDpadFocusable(toggleShape, scaleOnFocus = 1.04f)
                    ) {
                        // The badge gets the same flag as the surface colours, so its content and
                        // the styling stay in step.
                        PlaylistHomeBadge(isHiddenOnHome = isHiddenOnHome)
                    }
                }
            }
        }
    }
}
