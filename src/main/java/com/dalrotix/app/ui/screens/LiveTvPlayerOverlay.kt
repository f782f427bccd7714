/*
 * Draws the on-screen controls over the live TV player for D-pad use. At the top is a bar with the
 * channel name, category, current programme title and a source badge; at the bottom is a panel
 * with optional server chips above a row of control buttons. The caller owns all state and passes
 * it in as MutableState holders, focus requesters and callbacks. The overlay reads these to draw
 * and writes them on clicks and key presses, so the caller reacts to a new server index, a bumped
 * retry counter or a hidden HUD. Focus is wired by hand: buttons link left and right in a fixed
 * chain, every button's up goes to the selected server chip, and chips go down to play/pause.
 */
package com.dalrotix.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.api.ReiDosCanaisApiService
import com.dalrotix.app.data.api.ReiEmbedOption
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.ui.theme.OrangePrimary
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

// ═════════════════════════════════════════════════════════════════════════════════
// TV LIVE PLAYER OVERLAY — controles
// ═════════════════════════════════════════════════════════════════════════════════
internal class LiveTvPlayerOverlay(
    private val apiChannelsRevision: Int,
    private val activeEmbeds: List<ReiEmbedOption>,
    private val hudServerFocusRequesters: HashMap<Int, FocusRequester>,
    private val activeChannel: MutableState<LiveChannel?>,
    private val selectedEmbedIndex: MutableIntState,
    private val playlistById: Map<String, Playlist>,
    private val hudPlayPauseFocusRequester: FocusRequester,
    private val hudInteractionTick: MutableIntState,
    private val hudGuideFocusRequester: FocusRequester,
    private val hudPrevFocusRequester: FocusRequester,
    private val zapRelativeChannel: (Int) -> Unit,
    private val togglePlayPauseAction: () -> Unit,
    private val hudNextFocusRequester: FocusRequester,
    private val hudReloadFocusRequester: FocusRequester,
    private val hudMuteFocusRequester: FocusRequester,
    private val hudScaleFocusRequester: FocusRequester,
    private val hudFavFocusRequester: FocusRequester,
    private val onToggleFavorite: (LiveChannel) -> Unit,
    private val hudExitFocusRequester: FocusRequester,
    private val handleBackAction: () -> Unit,
    private val isTvPlayerHudVisible: MutableState<Boolean>,
    private val isDualPanelOpen: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>,
    private val retryTrigger: MutableIntState,
    private val isMuted: MutableState<Boolean>,
    private val scaleModeNames: List<String>,
    private val prefs: SharedPreferences,
    private val scaleModeIds: List<String>,
    private val scaleModeLabels: List<String>,
    private val liveVideoLayoutRef: Array<VLCVideoLayout?>,
    private val vlcMediaPlayer: MediaPlayer,
    private val currentScaleIndex: MutableIntState,
    private val liveScaleBannerText: MutableState<String?>,
    private val isCurrentFav: Boolean
) {
    // Builds the whole overlay on each composition from the constructor's state holders, so any
    // change to those states recomposes it. The AnimatedVisibilityScope parameter is accepted but
    // not referenced in the body.
    @Composable
    operator fun invoke(livePlayerAnimatedVisibility: AnimatedVisibilityScope) {
        // Reads the channel once into a local value so the whole composition uses one snapshot of
        // the active channel; it is null when nothing is playing, and then the top bar is skipped.
        val liveChannel = activeChannel.value
        // Caches the rich metadata per channel id and per apiChannelsRevision. Zapping to another
        // channel or bumping the revision after a channel refresh triggers a new lookup; ordinary
        // recompositions, such as focus changes, reuse the cached result.
        val meta = remember(liveChannel?.id, apiChannelsRevision) {
            // With no active channel the lookup is skipped and meta stays null, which falls
            // through to an empty programme title below.
            liveChannel?.let { ReiDosCanaisApiService.getRichMeta(it.id) }
        }
        // An empty string, not null, signals "no programme", so the subtitle check below can use
        // isNotBlank.
        val programTitle = meta?.currentEpg?.title ?: ""

        // fallback de foco do servidor
        val hasEmbeds = activeEmbeds.size > 1
        // Focus requester for the chip of the currently selected server. It can be null when the
        // map has no entry for that index.
        val selRequester = hudServerFocusRequesters[selectedEmbedIndex.intValue]
        // Chip 0 is the fallback when the selected index has no requester registered.
        val fallbackRequester = hudServerFocusRequesters[0]
        // Every button's "up" target. With two or more servers it is the selected chip, else chip
        // 0, else Cancel. With zero or one server no chips are drawn, so up is cancelled and focus
        // stays in the button row. Example: 3 servers, index 2 selected and registered, so up
        // lands on the third chip; if only index 0 is registered, up lands on the first chip.
        val upTarget =
            if (hasEmbeds) (selRequester ?: fallbackRequester ?: FocusRequester.Cancel)
            else FocusRequester.Cancel

        // The full-screen Box stacks the top bar (aligned TopCenter) and the bottom panel (aligned
        // BottomCenter) over the video, leaving the middle clear.
        Box(modifier = Modifier.fillMaxSize()) {

            // ── TOP BAR: título + badge canal ────────────────────────────────
            if (liveChannel != null) {
                // Resolves the channel's display source into a name and a dot colour. The result
                // is remembered per channel id, playlist id and playlist map, so it is recomputed
                // only when one of these changes.
                val (chName, chDotCol) = remember(liveChannel!!.id, liveChannel!!.playlistId, playlistById) {
                    // Takes the channel together with the id-to-playlist map; the returned pair is
                    // split into the badge text and the badge dot colour.
                    resolveLiveChannelSource(liveChannel!!, playlistById)
                }
                // The top bar fades from 85% black to transparent downward, so text stays readable
                // over bright video. SpaceBetween pushes the source badge to the right edge.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter)
                        .background(
                            Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.85f), Color.Transparent))
                        )
                        .padding(horizontal = 24.dp, vertical = 18.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Weight 1 makes this group take all width left over after the badge, so long
                    // names ellipsize instead of pushing the badge off screen.
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A red rounded Surface placed before the channel text, spaced 12dp from
                        // it.
                        Surface(
                            shape = RoundedCornerShape(5.dp),
                            color = Color(0xFFEF4444)
                        ) {}

                        // Canal
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top
                        ) {
                            // Channel name, clipped to one line with an ellipsis.
                            Text(
                                text = liveChannel!!.name,
                                color = Color.White,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.ExtraBold,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            // Subtitle is "category  •  programme" when a programme title exists,
                            // otherwise only the category. Example: category "Sports" with title
                            // "News" gives "Sports  •  News"; a blank title gives "Sports".
                            Text(
                                text = if (programTitle.isNotBlank())
                                    "${liveChannel!!.category}  •  $programTitle"
                                else liveChannel!!.category,
                                color = Color(0xFFD1D5DB),
                                fontSize = 12.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }

                    // Badge de fonte (canto superior direito)
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = Color(0xFF10131E).copy(alpha = 0.85f),
                        border = BorderStroke(0.8.dp, Color.White.copy(alpha = 0.14f))
                    ) {
                        // Badge content: a coloured dot and the source name, 6dp apart.
                        Row(
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // 8dp circle filled with the colour from resolveLiveChannelSource.
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .clip(CircleShape)
                                    .background(chDotCol)
                            )
                            // The source name is capped at 160dp wide and one line, so a long
                            // playlist name cannot widen the badge past that.
                            Text(
                                text = chName,
                                color = Color.White.copy(alpha = 0.82f),
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                modifier = Modifier.widthIn(max = 160.dp)
                            )
                        }
                    }
                }
            }

            // ── BOTTOM HUD: servidores + botões centrais ─────────────────────
            // Escopo: Column inferior com fundo de gradiente.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.9f)))
                    )
                    .padding(horizontal = 24.dp, vertical = 18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {

                // Chips appear only with more than one server; a single server needs no choice.
                // The same condition drives upTarget above.
                if (hasEmbeds) {
                    // Chips horizontais para selecionar servidor.
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // One chip per embed, identified by position. The index is the value
                        // written to selectedEmbedIndex and the key used to look up
                        // hudServerFocusRequesters.
                        itemsIndexed(activeEmbeds) { idx, embed ->
                            val isSelected = idx == selectedEmbedIndex.intValue
                            // Every chip uses the same accent colour; only its alpha changes with
                            // selection.
                            val serverColor = OrangePrimary

                            // The selected chip gets an 18%-alpha accent fill and a 45%-alpha
                            // accent border; the others get a dark fill and a faint white border.
                            // The fixed 42dp by 115dp size keeps chips uniform whatever the name
                            // length.
                            Surface(
                                shape = RoundedCornerShape(22.dp),
                                color = if (isSelected) serverColor.copy(alpha = 0.18f)
                                        else Color(0xFF11131E).copy(alpha = 0.9f),
                                tonalElevation = 0.dp,
                                shadowElevation = 0.dp,
                                border = BorderStroke(
                                    1.dp,
                                    if (isSelected) serverColor.copy(alpha = 0.45f) else Color.White.copy(alpha = 0.18f)
                                ),
                                modifier = Modifier
                                    .height(42.dp)
                                    .width(115.dp)
                                    .focusProperties {
                                        // Down from any chip always goes to play/pause, the centre
                                        // of the button row.
                                        down = hudPlayPauseFocusRequester
                                        // The first chip cancels left so focus cannot leave the
                                        // row. Others go to the previous chip's requester, or
                                        // cancel if that index has none registered.
                                        left = if (idx == 0) FocusRequester.Cancel else hudServerFocusRequesters[idx - 1] ?: FocusRequester.Cancel
                                        // The last chip, at index size - 1, cancels right.
                                        // Example: with 3 embeds, chip 2 stops there, while chip 1
                                        // goes to chip 2's requester if it is registered.
                                        right = if (idx == activeEmbeds.size - 1) FocusRequester.Cancel else hudServerFocusRequesters[idx + 1] ?: FocusRequester.Cancel
                                    }
                                    .then(
                                        hudServerFocusRequesters[idx]?.let { Modifier.focusRequester(it) } ?: Modifier
                                    )
                                    .onFocusChanged { f ->
                                        if (f.isFocused) hudInteractionTick.intValue++
                                    }
                                    .clickable {
                                        // The tick is bumped before the selection changes, so the
                                        // click counts as HUD activity. The new index then
                                        // re-highlights the chip, moves upTarget to it and is seen
                                        // by whoever reads selectedEmbedIndex.
                                        hudInteractionTick.intValue++
                                        selectedEmbedIndex.intValue = idx
                                    }
                            ) {
                                // Chip content: a status dot and the server name, 8dp apart; the
                                // dot carries a 12dp start padding as the chip's inner margin.
                                Row(
                                    modifier = Modifier.fillMaxSize(),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // Dot de status
                                    Box(
                                        modifier = Modifier
                                            .padding(start = 12.dp)
                                            .size(8.dp)
                                            .clip(CircleShape)
                                            .background(if (isSelected) Color(0xFF1FE0C0) else Color.White.copy(alpha = 0.35f))
                                    )
                                    // Server name in bold when selected and semibold otherwise,
                                    // kept to one line.
                                    Text(
                                        text = embed.provider,
                                        color = Color.White,
                                        fontSize = 10.sp,
                                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.SemiBold,
                                        maxLines = 1,
                                        letterSpacing = 0.4.sp
                                    )
                                }
                            }
                        }
                    }
                }

                // Linha dos botões de controle.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Canais
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = Color(0xFF1A1F2E).copy(alpha = 0.92f),
                        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.16f)),
                        modifier = Modifier
                            .height(40.dp)
                            .then(
                                Modifier
                                    .focusRequester(hudGuideFocusRequester)
                                    .focusProperties {
                                        // Up goes to the selected server chip, or is cancelled
                                        // when there are no chips.
                                        up = upTarget
                                        // The channels button starts the chain, so left is
                                        // cancelled for focus; the key handler below gives left
                                        // its own action.
                                        left = FocusRequester.Cancel
                                        // Right leads to previous-channel, the next link in the
                                        // button chain.
                                        right = hudPrevFocusRequester
                                        // Down is cancelled here. Unlike the other buttons, this
                                        // one has no down handler, so pressing down keeps focus
                                        // and the HUD stays up.
                                        down = FocusRequester.Cancel
                                    }
                                    .onPreviewKeyEvent { ev ->
                                        if (ev.type == KeyEventType.KeyDown && ev.key == Key.DirectionLeft) {
                                            // On a left key-down, the HUD is hidden and the dual
                                            // panel is opened. Returning true consumes the event;
                                            // key-up and other keys return false and go through
                                            // normal handling.
                                            isTvPlayerHudVisible.value = false
                                            // Opening the dual panel happens in the same step as
                                            // hiding the HUD, so the two never show together from
                                            // this path.
                                            isDualPanelOpen.value = true
                                            // Consumed, so the cancelled left focus move is never
                                            // attempted.
                                            true
                                        } else false
                                    }
                                    .liveTvDpadFocusable(RoundedCornerShape(10.dp), 1.07f, 2.dp, OrangePrimary) { focused ->
                                        if (focused) hudInteractionTick.intValue++
                                    }
                                    .clickable {
                                        // Clicking does the same as pressing left: the HUD hides.
                                        isTvPlayerHudVisible.value = false
                                        // The dual panel opens, as in the left-key path above.
                                        isDualPanelOpen.value = true
                                    }
                            ),
                        content = {
                            Row(
                                modifier = Modifier.fillMaxHeight().padding(horizontal = 20.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // A 22dp centred slot that holds the emoji icon.
                                Box(
                                    modifier = Modifier
                                        .size(22.dp)
                                        .clip(CircleShape)
                                        .background(Color.Transparent),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Ícone canais: usar texto estático visível
                                    Text("📺", fontSize = 16.sp)
                                }
                                // Fixed label shown next to the icon.
                                Text(
                                    "CANAIS",
                                    color = Color.White,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                    letterSpacing = 0.6.sp
                                )
                            }
                        }
                    )

                    // Previous-channel button. Clicking calls zapRelativeChannel with -1; the
                    // caller decides how that offset maps to a channel.
                    Surface(
                        shape = CircleShape,
                        color = Color(0xFF1A1F2E).copy(alpha = 0.92f),
                        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.14f)),
                        modifier = Modifier
                            .size(40.dp)
                            .then(
                                Modifier
                                    .focusRequester(hudPrevFocusRequester)
                                    .focusProperties {
                                        // Up goes to the selected chip, as for every button in the
                                        // row.
                                        up = upTarget
                                        // Left returns to the channels button.
                                        left = hudGuideFocusRequester
                                        // Right goes on to play/pause.
                                        right = hudPlayPauseFocusRequester
                                        // Focus cannot move down; the key handler below turns down
                                        // into hiding the HUD instead.
                                        down = FocusRequester.Cancel
                                    }
                                    .onPreviewKeyEvent { ev ->
                                        if (ev.type == KeyEventType.KeyDown && ev.key == Key.DirectionDown) {
                                            // A down key-down hides the HUD and is consumed. This
                                            // same pattern repeats on every button from here to
                                            // exit.
                                            isTvPlayerHudVisible.value = false
                                            // Returning true stops the down press from reaching
                                            // other handlers.
                                            true
                                        } else false
                                    }
                                    .liveTvDpadFocusable(CircleShape, 1.1f) { focused ->
                                        if (focused) hudInteractionTick.intValue++
                                    }
                                    .clickable { zapRelativeChannel(-1) }
                            ),
                        content = {}
                    )

                    // Play/pause is the largest control (44dp) and has the accent fill. It is also
                    // where chips send focus when down is pressed.
                    Surface(
                        shape = CircleShape,
                        color = OrangePrimary,
                        modifier = Modifier
                            .size(44.dp)
                            .then(
                                Modifier
                                    .focusRequester(hudPlayPauseFocusRequester)
                                    .focusProperties {
                                        // Up goes to the selected chip, so chips and this button
                                        // link both ways.
                                        up = upTarget
                                        // Left goes to previous-channel.
                                        left = hudPrevFocusRequester
                                        // Right goes to next-channel.
                                        right = hudNextFocusRequester
                                        // Down is cancelled; the handler below hides the HUD on
                                        // down instead.
                                        down = FocusRequester.Cancel
                                    }
                                    .onPreviewKeyEvent { ev ->
                                        if (ev.type == KeyEventType.KeyDown && ev.key == Key.DirectionDown) {
                                            // Hides the HUD on a down key-down, leaving playback
                                            // unchanged.
                                            isTvPlayerHudVisible.value = false
                                            // Consumed so no other handler acts on the same down
                                            // press.
                                            true
                                        } else false
                                    }
                                    .liveTvDpadFocusable(CircleShape, 1.12f, 2.5.dp, Color.White) { focused ->
                                        if (focused) hudInteractionTick.intValue++
                                    }
                                    .clickable { togglePlayPauseAction() }
                            ),
                        content = {
                            Box(contentAlignment = Alignment.Center) {
                                // Reads isPlaying here, so the glyph switches between pause and
                                // play whenever the caller updates that state after the toggle.
                                Text(if (isPlaying.value) "⏸" else "▶", color = Color.White, fontSize = 16.sp)
                            }
                        }
                    )

                    // Next-channel button. Clicking calls zapRelativeChannel with +1, the mirror
                    // of the previous button.
                    Surface(
                        shape = CircleShape,
                        color = Color(0xFF1A1F2E).copy(alpha = 0.92f),
                        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.14f)),
                        modifier = Modifier
                            .size(40.dp)
                            .then(
                                Modifier
                                    .focusRequester(hudNextFocusRequester)
                                    .focusProperties {
                                        // Up goes to the selected chip, or is cancelled when there
                                        // are no chips.
                                        up = upTarget
                                        // Left goes back to play/pause.
                                        left = hudPlayPauseFocusRequester
                                        // Right goes on to reload.
                                        right = hudReloadFocusRequester
                                        // Down is cancelled for focus; the handler below hides the
                                        // HUD.
                                        down = FocusRequester.Cancel
                                    }
                                    .onPreviewKeyEvent { ev ->
                                        if (ev.type == KeyEventType.KeyDown && ev.key == Key.DirectionDown) {
                                            // Hides the HUD on a down key-down.
                                            isTvPlayerHudVisible.value = false
                                            // Consumed so no other handler acts on the same down
                                            // press.
                                            true
                                        } else false
                                    }
                                    .liveTvDpadFocusable(CircleShape, 1.1f) { focused ->
                                        if (focused) hudInteractionTick.intValue++
                                    }
                                    .clickable { zapRelativeChannel(1) }
                            ),
                        content = {}
                    )

                    // Reload button: clicking increments retryTrigger for the caller to react to.
                    Surface(
                        shape = CircleShape,
                        color = Color(0xFF1A1F2E).copy(alpha = 0.92f),
                        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.14f)),
                        modifier = Modifier
                            .size(40.dp)
                            .then(
                                Modifier
                                    .focusRequester(hudReloadFocusRequester)
                                    .focusProperties {
                                        // Up goes to the selected chip, or is cancelled when there
                                        // are no chips.
                                        up = upTarget
                                        // Left goes back to next-channel.
                                        left = hudNextFocusRequester
                                        // Right goes on to mute.
                                        right = hudMuteFocusRequester
                                        // Down is cancelled for focus; the handler below hides the
                                        // HUD.
                                        down = FocusRequester.Cancel
                                    }
                                    .onPreviewKeyEvent { ev ->
                                        if (ev.type == KeyEventType.KeyDown && ev.key == Key.DirectionDown) {
                                            // Hides the HUD on a down key-down.
                                            isTvPlayerHudVisible.value = false
                                            // Consumed so no other handler acts on the same down
                                            // press.
                                            true
                                        } else false
                                    }
                                    .liveTvDpadFocusable(CircleShape, 1.1f) { focused ->
                                        if (focused) hudInteractionTick.intValue++
                                    }
                                    .clickable {
                                        // Bumps activity, then the retry counter. Incrementing
                                        // always gives a new value, so a second press with the
                                        // same intent still shows as a change. Example: 4 becomes
                                        // 5, then 6.
                                        hudInteractionTick.intValue++
                                        retryTrigger.intValue++
                                    }
                            ),
                        content = {}
                    )

                    // Mute button: clicking flips the shared isMuted state. The overlay only sets
                    // the flag; muting the audio depends on whoever observes it.
                    Surface(
                        shape = CircleShape,
                        color = Color(0xFF1A1F2E).copy(alpha = 0.92f),
                        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.14f)),
                        modifier = Modifier
                            .size(40.dp)
                            .then(
                                Modifier
                                    .focusRequester(hudMuteFocusRequester)
                                    .focusProperties {
                                        // Up goes to the selected chip, or is cancelled when there
                                        // are no chips.
                                        up = upTarget
                                        // Left goes back to reload.
                                        left = hudReloadFocusRequester
                                        // Right goes on to the scale button.
                                        right = hudScaleFocusRequester
                                        // Down is cancelled for focus; the handler below hides the
                                        // HUD.
                                        down = FocusRequester.Cancel
                                    }
                                    .onPreviewKeyEvent { ev ->
                                        if (ev.type == KeyEventType.KeyDown && ev.key == Key.DirectionDown) {
                                            // Hides the HUD on a down key-down.
                                            isTvPlayerHudVisible.value = false
                                            // Consumed so no other handler acts on the same down
                                            // press.
                                            true
                                        } else false
                                    }
                                    .liveTvDpadFocusable(CircleShape, 1.1f) { focused ->
                                        if (focused) hudInteractionTick.intValue++
                                    }
                                    .clickable {
                                        // Counts as HUD activity, then inverts the mute flag.
                                        hudInteractionTick.intValue++
                                        isMuted.value = !isMuted.value
                                    }
                            ),
                        content = {
                            Box(contentAlignment = Alignment.Center) {
                                // The speaker glyph follows isMuted, so it updates as soon as the
                                // flag flips.
                                Text(if (isMuted.value) "🔇" else "🔊", fontSize = 16.sp)
                            }
                        }
                    )

                    // Dimensionamento do vídeo: avança para o próximo modo e o persiste
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = Color(0xFF1A1F2E).copy(alpha = 0.92f),
                        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.14f)),
                        modifier = Modifier
                            .height(40.dp)
                            .then(
                                Modifier
                                    .focusRequester(hudScaleFocusRequester)
                                    .focusProperties {
                                        // Up goes to the selected chip, or is cancelled when there
                                        // are no chips.
                                        up = upTarget
                                        // Left goes back to mute.
                                        left = hudMuteFocusRequester
                                        // Right goes on to favourite.
                                        right = hudFavFocusRequester
                                        // Down is cancelled for focus; the handler below hides the
                                        // HUD.
                                        down = FocusRequester.Cancel
                                    }
                                    .onPreviewKeyEvent { ev ->
                                        if (ev.type == KeyEventType.KeyDown && ev.key == Key.DirectionDown) {
                                            // Hides the HUD on a down key-down.
                                            isTvPlayerHudVisible.value = false
                                            // Consumed so no other handler acts on the same down
                                            // press.
                                            true
                                        } else false
                                    }
                                    .liveTvDpadFocusable(RoundedCornerShape(10.dp), 1.07f) { focused ->
                                        if (focused) hudInteractionTick.intValue++
                                    }
                                    .clickable {
                                        // First the tick marks activity; then, in order, the next
                                        // index is computed, stored, persisted, announced and
                                        // applied.
                                        hudInteractionTick.intValue++
                                        val nextScale = (currentScaleIndex.intValue + 1) % scaleModeNames.size
                                        // Storing the index recomposes the button label below with
                                        // the new mode name.
                                        currentScaleIndex.intValue = nextScale
                                        // Stores the mode id, not the index, under
                                        // "live_video_scale_id". scaleModeIds must have at least
                                        // as many entries as scaleModeNames, because the same
                                        // index is used. apply() writes in the background, so the
                                        // click does not wait on disk.
                                        prefs.edit().putString("live_video_scale_id", scaleModeIds[nextScale]).apply()
                                        // Sets the banner text to "Dimensionamento: " plus the
                                        // mode label; scaleModeLabels must also cover every index.
                                        liveScaleBannerText.value = "Dimensionamento: " + scaleModeLabels[nextScale]
                                        // The video layout is read from a one-slot array the
                                        // caller fills. It may still be null if no layout has been
                                        // attached.
                                        val layout = liveVideoLayoutRef[0]
                                        // Passes the new mode index and the layout size to the
                                        // player. With no layout the size is sent as 0 by 0. The
                                        // wrap-around is (index + 1) % size: with 4 modes, index 3
                                        // goes back to 0. An empty mode list would divide by zero.
                                        applyVlcScaleMode(
                                            vlcMediaPlayer,
                                            nextScale,
                                            layout?.width ?: 0,
                                            layout?.height ?: 0
                                        )
                                    }
                            ),
                        content = {
                            Row(
                                modifier = Modifier.fillMaxHeight().padding(horizontal = 16.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Shows the current mode's short name. currentScaleIndex must stay
                                // within scaleModeNames, including any value the caller restores.
                                Text(
                                    scaleModeNames[currentScaleIndex.intValue],
                                    color = Color.White,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1
                                )
                            }
                        }
                    )

                    // Favourite button: clicking passes the active channel to onToggleFavorite.
                    Surface(
                        shape = CircleShape,
                        color = Color(0xFF1A1F2E).copy(alpha = 0.92f),
                        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.14f)),
                        modifier = Modifier
                            .size(40.dp)
                            .then(
                                Modifier
                                    .focusRequester(hudFavFocusRequester)
                                    .focusProperties {
                                        // Up goes to the selected chip, or is cancelled when there
                                        // are no chips.
                                        up = upTarget
                                        // Left goes back to the scale button.
                                        left = hudScaleFocusRequester
                                        // Right jumps over the spacer to exit.
                                        right = hudExitFocusRequester
                                        // Down is cancelled for focus; the handler below hides the
                                        // HUD.
                                        down = FocusRequester.Cancel
                                    }
                                    .onPreviewKeyEvent { ev ->
                                        if (ev.type == KeyEventType.KeyDown && ev.key == Key.DirectionDown) {
                                            // Hides the HUD on a down key-down.
                                            isTvPlayerHudVisible.value = false
                                            // Consumed so no other handler acts on the same down
                                            // press.
                                            true
                                        } else false
                                    }
                                    .liveTvDpadFocusable(CircleShape, 1.1f) { focused ->
                                        if (focused) hudInteractionTick.intValue++
                                    }
                                    .clickable {
                                        // With no active channel the click only counts as
                                        // activity; nothing is toggled.
                                        hudInteractionTick.intValue++
                                        activeChannel.value?.let { ch -> onToggleFavorite(ch) }
                                    }
                            ),
                        content = {
                            Box(contentAlignment = Alignment.Center) {
                                // isCurrentFav is a plain Boolean fixed when the overlay is built,
                                // not a state. The star changes only when the caller builds the
                                // overlay again with the new value after onToggleFavorite.
                                Text(if (isCurrentFav) "★" else "☆", color = OrangePrimary, fontSize = 18.sp)
                            }
                        }
                    )

                    // Weight 1 takes all leftover width in the row, pushing exit to the right edge
                    // apart from the other buttons.
                    Spacer(modifier = Modifier.weight(1f))

                    // Sair (canto direito)
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = Color(0xFF1A1F2E).copy(alpha = 0.92f),
                        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.14f)),
                        modifier = Modifier
                            .height(40.dp)
                            .then(
                                Modifier
                                    .focusRequester(hudExitFocusRequester)
                                    .focusProperties {
                                        // Up goes to the selected chip, the same as every button.
                                        up = upTarget
                                        // Left goes back to favourite, across the spacer.
                                        left = hudFavFocusRequester
                                        // Exit ends the chain, so right is cancelled and focus
                                        // cannot leave the row.
                                        right = FocusRequester.Cancel
                                        // Down is cancelled for focus; the handler below hides the
                                        // HUD.
                                        down = FocusRequester.Cancel
                                    }
                                    .onPreviewKeyEvent { ev ->
                                        if (ev.type == KeyEventType.KeyDown && ev.key == Key.DirectionDown) {
                                            // A down key-down here only hides the HUD; leaving
                                            // needs a click, which calls handleBackAction.
                                            isTvPlayerHudVisible.value = false
                                            // Consumed, so the down press neither moves focus nor
                                            // reaches other handlers.
                                            true
                                        } else false
                                    }
                                    .liveTvDpadFocusable(RoundedCornerShape(10.dp), 1.07f) { focused ->
                                        if (focused) hudInteractionTick.intValue++
                                    }
                                    .clickable { handleBackAction() }
                            ),
                        content = {
                            Row(
                                modifier = Modifier.fillMaxHeight().padding(horizontal = 20.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Fixed label that identifies the exit control.
                                Text(
                                    "SAIR",
                                    color = Color.White,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                    letterSpacing = 0.6.sp,
                                    maxLines = 1
                                )
                            }
                        }
                    )
                }
            }
        }
    }
}
