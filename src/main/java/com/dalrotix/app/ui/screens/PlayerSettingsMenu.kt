/*
 * Draws the player's settings panel: a strip of tabs over one scrolling list, with a close row
 * pinned beneath. The active tab lives in activeSettingsTab; clicking a tab writes that state, and
 * the list recomposes to show that tab's options. Audio, subtitle, scale and speed rows come from
 * helper factories that receive the shared state and the player. The sources tab lists each source
 * and reports a pick only through onSelectSource. Every option is drawn with SettingsOptionRow.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.util.tvFocusable
import org.videolan.libvlc.MediaPlayer

/** One choice of a settings list: title, optional subtitle and tag, orange while selected. */
@Composable
internal fun SettingsOptionRow(
    title: String,
    subtitle: String?,
    tag: String? = null,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // The outer 3 dp padding sits outside the clip and spaces rows apart. The inner padding comes
    // after selectable, so the whole rounded area, padding included, takes the click.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (isSelected) Color(0xFFFF6600).copy(alpha = 0.22f) else Color.White.copy(alpha = 0.06f))
            .selectable(selected = isSelected, onClick = onClick)
            .tvFocusable(RoundedCornerShape(10.dp))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Weight 1 gives the texts all the width the tag leaves over, so the tag stays at the
        // right edge and long titles are cut with an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = if (isSelected) Color(0xFFFF9500) else Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A null or blank subtitle shows no second line, so a source whose URL has no host
            // gets a single-line row.
            if (!subtitle.isNullOrBlank()) {
                Text(subtitle, color = Color(0xFF94A3B8), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // Only the current source passes a tag here; a null tag draws no badge at all.
        if (tag != null) {
            Text(tag, color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(Color(0xFFFF9500)).padding(horizontal = 6.dp, vertical = 2.dp))
        }
    }
}

/**
 * The settings panel: tabs Áudio, Legendas, Imagem, Reprodução and Desempenho (the sources, to
 * switch by hand).
 */
@Composable
internal fun PlayerSettingsMenu(
    activeSettingsTab: MutableState<SettingsTab>,
    audioTracks: List<PlayerTrackOption>,
    subtitleTracks: List<PlayerTrackOption>,
    selectedAudioTrackId: MutableIntState,
    selectedSpuTrackId: MutableIntState,
    userSelectedAudioManually: MutableState<Boolean>,
    player: MediaPlayer,
    applyScaleMode: (Int) -> Unit,
    currentScaleIndex: MutableIntState,
    playbackSpeed: MutableFloatState,
    sources: List<PlayerSource>,
    sourceIndex: Int,
    onSelectSource: (Int) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This requester is attached only to the tab at index 0 below.
    val firstTabFocusRequester = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once while the panel stays in composition. requestFocus throws if
    // the requester is not attached yet, and runCatching drops that error so the panel still
    // opens.
    LaunchedEffect(Unit) { runCatching { firstTabFocusRequester.requestFocus() } }
    Surface(
        modifier = modifier.fillMaxHeight().width(400.dp).padding(16.dp),
        shape = RoundedCornerShape(16.dp),
        color = Color(0xFF0E1320).copy(alpha = 0.97f)
    ) {
        // The tab strip, the option list and the close row stack top to bottom, 10 dp apart.
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Tabs follow the declaration order of SettingsTab.entries, so the first entry
                // gets the initial focus.
                items(SettingsTab.entries.size) { index ->
                    val tab = SettingsTab.entries[index]
                    // Reading activeSettingsTab.value during composition makes the tabs redraw
                    // their highlight when the selection changes.
                    val selected = tab == activeSettingsTab.value
                    Box(
                        modifier = Modifier
                            .then(if (index == 0) Modifier.focusRequester(firstTabFocusRequester) else Modifier)
                            .clip(RoundedCornerShape(50))
                            .background(if (selected) Color.White else Color.White.copy(alpha = 0.1f))
                            .clickable { activeSettingsTab.value = tab }
                    ) { PlayerRowTabContent(tab, selected).invoke() }
                }
            }
            // Weight 1 lets the list fill the height between the tab strip and the close row, so
            // the close row stays at the bottom.
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                when (activeSettingsTab.value) {
                    SettingsTab.AUDIO -> {
                        // With no audio tracks the list shows only this notice.
                        if (audioTracks.isEmpty()) item { Text("Nenhuma faixa de áudio", color = Color(0xFF94A3B8), fontSize = 13.sp) }
                        items(
                            count = audioTracks.size,
                            key = AudioKey({ it.id }, audioTracks),
                            contentType = AudioContentType(AudioDefaultKey, audioTracks)
                        ) { index -> AudioItem(audioTracks, selectedAudioTrackId, player, userSelectedAudioManually)(this, index) }
                    }
                    SettingsTab.SUBTITLES -> {
                        // The option that turns subtitles off always comes first, so this tab is
                        // never empty even when there are no subtitle tracks.
                        item { DisableSubtitlesItem(selectedSpuTrackId, player)(this) }
                        items(
                            count = subtitleTracks.size,
                            key = SpuKey({ it.id }, subtitleTracks),
                            contentType = SpuContentType(SpuDefaultKey, subtitleTracks)
                        ) { index -> SpuItem(subtitleTracks, selectedSpuTrackId, player)(this, index) }
                    }
                    // One row per scale mode. applyScaleMode and currentScaleIndex both work with
                    // positions in PlayerScaleModes.
                    SettingsTab.IMAGE -> items(PlayerScaleModes.size) { index ->
                        ScaleModeItem(PlayerScaleModes, applyScaleMode, currentScaleIndex)(this, index)
                    }
                    // One row per entry of PlayerSpeeds, from 0.5 to 2.0.
                    SettingsTab.PLAYBACK -> items(PlayerSpeeds.size, contentType = { TrackDefaultNull(it) }) { index ->
                        SpeedOptionItem(PlayerSpeeds, playbackSpeed, player)(this, index)
                    }
                    // The row at sourceIndex is both highlighted and tagged ATUAL. If sourceIndex
                    // is out of range, no row is marked.
                    SettingsTab.PERFORMANCE -> items(sources.size) { index ->
                        SettingsOptionRow(
                            title = sources[index].label,
                            subtitle = android.net.Uri.parse(sources[index].url).host,
                            tag = if (index == sourceIndex) "ATUAL" else null,
                            isSelected = index == sourceIndex,
                            onClick = { onSelectSource(index) }
                        )
                    }
                }
            }
            // The close row sits outside the list, so it shows on every tab.
            SettingsOptionRow(title = "Fechar", subtitle = null, isSelected = false, onClick = onDismiss)
        }
    }
}
