/*
 * Renders the live TV overlay as one row: a 215dp category column, a 340dp column of player
 * buttons, server tabs and channels, and a plain remaining area that closes the overlay when
 * tapped. Apart from per-item focus flags, every choice is written back into the MutableState and
 * MutableIntState objects the caller passes in. Moves between columns go through the
 * requestFocusOnCategoryPanel and requestFocusOnChannelPanel callbacks. D-pad travel is wired by
 * hand with FocusRequesters and preview key handlers. Both lists raise their page limit when their
 * last loaded row gets focus.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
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
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.ui.theme.orangePrimary
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Must run inside an AnimatedVisibility content block, since it extends AnimatedVisibilityScope.
 * The caller owns the three FocusRequester HashMaps. Each map is keyed by list index and filled
 * lazily with getOrPut, so its requesters survive recomposition. scaleModeIds, scaleModeNames and
 * scaleModeLabels are indexed with the same index, so they must have equal, non-zero length.
 * liveVideoLayoutRef is read only at slot 0, so it needs at least one slot.
 */
@Composable
internal fun AnimatedVisibilityScope.LiveTvPanelAnimatedContent(
    categories: List<String>,
    pagedOverlayCategories: List<String>,
    categoriesListState: androidx.compose.foundation.lazy.LazyListState,
    categoryPanelFocusRequester: androidx.compose.ui.focus.FocusRequester,
    apiChannelsRevision: Int,
    overlaySelectedCategory: androidx.compose.runtime.MutableState<String>,
    channelsListState: androidx.compose.foundation.lazy.LazyListState,
    channelPanelFocusRequester: androidx.compose.ui.focus.FocusRequester,
    activeEmbeds: List<com.dalrotix.app.data.api.ReiEmbedOption>,
    selectedEmbedIndex: androidx.compose.runtime.MutableIntState,
    activeChannel: androidx.compose.runtime.MutableState<LiveChannel?>,
    panel2PlayPauseFocusRequester: androidx.compose.ui.focus.FocusRequester,
    panel2ServerFocusRequesters: HashMap<Int, androidx.compose.ui.focus.FocusRequester>,
    focusedPanel2ActionLabel: androidx.compose.runtime.MutableState<String?>,
    overlayCategoryChannels: List<LiveChannel>,
    isTvDevice: Boolean,
    isDualPanelOpen: androidx.compose.runtime.MutableState<Boolean>,
    isFullScreen: androidx.compose.runtime.MutableState<Boolean>,
    panel1BackFocusRequester: androidx.compose.ui.focus.FocusRequester,
    panel2PrevChFocusRequester: androidx.compose.ui.focus.FocusRequester,
    panel2NextChFocusRequester: androidx.compose.ui.focus.FocusRequester,
    panel2MuteFocusRequester: androidx.compose.ui.focus.FocusRequester,
    panel2ReloadFocusRequester: androidx.compose.ui.focus.FocusRequester,
    panel2ScaleFocusRequester: androidx.compose.ui.focus.FocusRequester,
    panel2FavFocusRequester: androidx.compose.ui.focus.FocusRequester,
    isPlaying: androidx.compose.runtime.MutableState<Boolean>,
    isMuted: androidx.compose.runtime.MutableState<Boolean>,
    retryTrigger: androidx.compose.runtime.MutableIntState,
    currentScaleIndex: androidx.compose.runtime.MutableIntState,
    scaleModeIds: List<String>,
    scaleModeNames: List<String>,
    scaleModeLabels: List<String>,
    liveVideoLayoutRef: Array<VLCVideoLayout?>,
    vlcMediaPlayer: MediaPlayer,
    liveScaleBannerText: androidx.compose.runtime.MutableState<String?>,
    prefs: android.content.SharedPreferences,
    handleBackAction: () -> Unit,
    requestFocusOnChannelPanel: (String?, Boolean) -> Unit,
    requestFocusOnCategoryPanel: (Boolean) -> Unit,
    togglePlayPauseAction: () -> Unit,
    zapRelativeChannel: (Int) -> Unit,
    playlistById: Map<String, Playlist>,
    onToggleFavorite: (LiveChannel) -> Unit,
    isCurrentFav: Boolean,
    categoryCountsMap: Map<String, Int>,
    categoryItemFocusRequesters: HashMap<Int, androidx.compose.ui.focus.FocusRequester>,
    allChannels: androidx.compose.runtime.MutableState<List<LiveChannel>>,
    overlayCategoryPageLimit: androidx.compose.runtime.MutableIntState,
    focusedCategoryName: androidx.compose.runtime.MutableState<String>,
    selectedCategory: androidx.compose.runtime.MutableState<String>,
    pagedOverlayChannels: List<LiveChannel>,
    channelItemFocusRequesters: HashMap<Int, androidx.compose.ui.focus.FocusRequester>,
    overlayChannelPageLimit: androidx.compose.runtime.MutableIntState,
    userHasExplicitlySelectedChannel: androidx.compose.runtime.MutableState<Boolean>,
    isPaused: androidx.compose.runtime.MutableState<Boolean>,
    lastFocusedChannelId: androidx.compose.runtime.MutableState<String?>,
    isTvDpadMode: androidx.compose.runtime.MutableState<Boolean>,
) {
    // Reading the state here makes this composable recompose when the overlay category changes.
    // The value also serves as the remember key on the next line.
    val selectedCategoryName = overlaySelectedCategory.value
    // indexOf gives -1 for a name that is not in the list, and coerceAtLeast turns that into 0.
    // For example, with categories [A, B, C] and "Z" selected, the first row is highlighted and
    // carries categoryPanelFocusRequester.
    val selectedCatIndex = remember(selectedCategoryName, categories) { categories.indexOf(overlaySelectedCategory.value).coerceAtLeast(0) }
    val activeChannelId = activeChannel.value?.id
    // Recomputed only when the category's channel list or the active channel id changes. If the
    // active channel is in position 7, the result is 7. If the channel is not in this category,
    // the result falls back to 0, so channelPanelFocusRequester lands on the first row.
    val currentOverlayChIndex = remember(overlayCategoryChannels, activeChannelId) {
        val idx = overlayCategoryChannels.indexOfFirst { it.id == activeChannel.value?.id }
        if (idx < 0) 0 else idx
    }
    // Server tabs are drawn only when there is more than one embed. The Down routing from the
    // button row and the Up routing from the first channel also depend on this flag.
    val hasMultipleEmbeds = activeEmbeds.size > 1
    // Takes the requester of the selected server tab and falls back to tab 0. Entries are created
    // only inside the server-tab LazyRow via getOrPut, so both lookups can return null before
    // those tabs have been composed. Every use below therefore checks for null.
    val currentEmbedButtonFocusRequester = panel2ServerFocusRequesters[selectedEmbedIndex.intValue]
        ?: panel2ServerFocusRequesters[0]

    // The three areas sit left to right. The two panels have fixed widths, and the remaining area
    // takes whatever width is left through weight(1f).
    Row(Modifier.fillMaxSize()) {
        // Panel 1: category list
        Column(
            Modifier
                .width(215.dp)
                .fillMaxHeight()
                .background(Color(0xFF0A0D14).copy(alpha = 0.75f))
                .focusProperties {
                    // The column itself never takes D-pad focus; only its children do. The empty
                    // clickable with no indication consumes taps on the column's blank space.
                    // Those taps are not passed on to whatever lies beneath, so the remaining
                    // area's close action only fires outside the panels.
                    canFocus = false
                }
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { },
        ) {
            // Header row holding the back button next to the title and the category count.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Back button at the top of the category column. Its Right and Down keys are
                // routed by hand. Its Up and Left keys are blocked so focus cannot leave the
                // overlay from this corner.
                Surface(
                    modifier = Modifier
                        .size(34.dp)
                        .focusRequester(panel1BackFocusRequester)
                        .focusProperties {
                            // The cancelled directions stop automatic focus search. Down is
                            // cancelled here too, yet it still works: the preview key handler
                            // below sees the event first and moves focus itself.
                            up = FocusRequester.Cancel
                            left = FocusRequester.Cancel
                            right = panel2PlayPauseFocusRequester
                            down = FocusRequester.Cancel
                        }
                        .onPreviewKeyEvent { event ->
                            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            // Only KeyDown is handled. KeyUp and every unlisted key return false,
                            // so they pass on to the normal focus and click handling.
                            when (event.key) {
                                Key.DirectionRight -> {
                                    // Right jumps straight to the play/pause button, the same
                                    // target as the right focus property. Returning true consumes
                                    // the event so focus search does not run again.
                                    panel2PlayPauseFocusRequester.requestFocus()
                                    true
                                }
                                Key.DirectionDown -> {
                                    // Down hands over to the caller's category-focus callback with
                                    // true, instead of moving to the first visible row by
                                    // geometry.
                                    requestFocusOnCategoryPanel(true)
                                    true
                                }
                                else -> false
                            }
                        }
                        .liveTvDpadFocusable(CircleShape, 1.08f, 2.dp)
                        .clickable { handleBackAction() },
                    shape = CircleShape,
                    color = Color.White.copy(alpha = 0.12f),
                ) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Icon(Icons.Default.ArrowBack, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
                    }
                }
                // weight(1f) gives the title column the width left after the 34dp back button.
                Column(Modifier.weight(1f)) {
                    Text(
                        text = "Categorias",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Shows the size of the full category list, not of the loaded page. With 120
                    // categories and 50 loaded, it still reads "120 grupos".
                    Text(
                        text = "${categories.size} grupos",
                        color = Color(0xFF9CA3AF),
                        fontSize = 10.5.sp,
                    )
                }
            }

            HorizontalDivider(
                thickness = 0.5.dp,
                color = Color.White.copy(alpha = 0.08f),
            )

            // Uses the caller's LazyListState, so the scroll position is kept when the overlay is
            // hidden and shown again.
            LazyColumn(
                Modifier
                    .fillMaxSize()
                    .padding(vertical = 6.dp),
                state = categoriesListState,
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The key joins the index and the name. Duplicate category names therefore still
                // get distinct keys, and a row's key changes if the list shifts.
                itemsIndexed(pagedOverlayCategories, key = { i, cat -> "dual_cat_${i}_$cat" }) { index, cat ->
                    var isFocusedCat by remember { mutableStateOf(false) }
                    // Selection is compared by position, using the index derived from the overlay
                    // category above, not by the name.
                    val isSelectedCat = index == selectedCatIndex
                    // The requester for this index is created once in the caller's map and reused
                    // on later compositions. The caller can then focus a category row by its
                    // index.
                    val itemFocusRequester = categoryItemFocusRequesters.getOrPut(index) { FocusRequester() }
                    // The counts map is keyed by the lowercased name, and the all-channels entry
                    // counts every channel. A category with no count hides the badge below.
                    val catCount = liveTvCategoryCount(cat, categoryCountsMap, allChannels.value.size)
                    // A click commits the category to both the overlay state and the main
                    // selectedCategory. Focus then moves to the channel column.
                    Surface(
                        onClick = {
                            overlaySelectedCategory.value = cat
                            selectedCategory.value = cat
                            requestFocusOnChannelPanel(null, true)
                        },
                        shape = RoundedCornerShape(6.dp),
                        color = when {
                            // Focus wins over selection: a focused row is filled with
                            // orangePrimary even when it is also the selected row.
                            isFocusedCat -> orangePrimary
                            isSelectedCat -> Color.White.copy(alpha = 0.08f)
                            else -> Color.Transparent
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(itemFocusRequester)
                            .then(if (isSelectedCat) Modifier.focusRequester(categoryPanelFocusRequester) else Modifier)
                            .focusProperties {
                                // Only the first row overrides Up, sending it to the back button.
                                // Other rows keep the default vertical focus search.
                                if (index == 0) {
                                    up = panel1BackFocusRequester
                                }
                            }
                            .onFocusChanged { state ->
                                isFocusedCat = state.isFocused
                                // The focused name is recorded for the caller on focus gain only.
                                // Losing focus leaves the last name in place.
                                if (state.isFocused) {
                                    focusedCategoryName.value = cat
                                    // Extend the page when the last loaded category gets focus
                                    if (index == pagedOverlayCategories.lastIndex && pagedOverlayCategories.size < categories.size) {
                                        // Adds the number of loaded rows to the limit. With a
                                        // limit of 50 and 50 rows loaded, focusing row 49 raises
                                        // the limit to 100. The size check stops growth once every
                                        // category is loaded.
                                        overlayCategoryPageLimit.intValue += pagedOverlayCategories.size
                                    }
                                }
                            }
                            .onPreviewKeyEvent { event ->
                                if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight) {
                                    // Right marks D-pad mode and previews the category by changing
                                    // only overlaySelectedCategory. Unlike a click, it does not
                                    // touch selectedCategory. Focus then moves to the channel
                                    // column, and the event is consumed.
                                    isTvDpadMode.value = true
                                    overlaySelectedCategory.value = cat
                                    requestFocusOnChannelPanel(null, true)
                                    true
                                } else {
                                    false
                                }
                            },
                    ) {
                        Row(
                            Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // weight(1f) gives the name all width except the count badge, so a
                            // long name is cut with an ellipsis before it can push the badge out.
                            Text(
                                text = cat,
                                color = if (isFocusedCat) Color.Black else Color.White.copy(alpha = 0.9f),
                                fontSize = 11.sp,
                                fontWeight = if (isFocusedCat) FontWeight.ExtraBold else FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f)
                            )
                            if (catCount > 0) {
                                Text(
                                    text = catCount.toString(),
                                    color = if (isFocusedCat) Color.Black else Color(0xFF9CA3AF),
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.ExtraBold
                                )
                            }
                        }
                    }
                }

                // The footer shows progress such as "50 de 120" while the page is incomplete. It
                // has no focus modifiers, so loading more is driven only by focus reaching the
                // last real row.
                if (pagedOverlayCategories.size < categories.size) {
                    item(key = "dual_cat_load_more", contentType = "dual_cat_footer") {
                        Box(Modifier.fillMaxWidth().padding(vertical = 6.dp), contentAlignment = Alignment.Center) {
                            Text(
                                text = "${pagedOverlayCategories.size} de ${categories.size}",
                                color = Color(0xFF9CA3AF),
                                fontSize = 10.sp
                            )
                        }
                    }
                }
            }
        }

        // A 1dp vertical separator between the category and channel columns.
        Box(Modifier.width(1.dp).fillMaxHeight().background(Color.White.copy(alpha = 0.1f)))

        // Panel 2: player controls and channel list
        Column(
            Modifier
                .width(340.dp)
                .fillMaxHeight()
                .background(Color(0xFF0E121C).copy(alpha = 0.75f))
                .focusProperties {
                    // Same arrangement as the category column: the container cannot take focus,
                    // and blank-area taps are consumed without a ripple.
                    canFocus = false
                }
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { },
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        // Shows the overlay category, which can differ from selectedCategory after
                        // a Right-key preview.
                        Text(
                            text = overlaySelectedCategory.value,
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.ExtraBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // While a player button is focused, its label replaces the channel count
                        // and is tinted orangePrimary. Each button's focus callback clears the
                        // label to null on blur, which brings the count back.
                        Text(
                            text = focusedPanel2ActionLabel.value ?: "${overlayCategoryChannels.size} canais disponíveis",
                            color = if (focusedPanel2ActionLabel.value != null) orangePrimary else Color(0xFF9CA3AF),
                            fontSize = 10.5.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }

                    // Touch devices get an explicit close button
                    if (!isTvDevice) {
                        // Close button for touch devices. It clears both the dual-panel and the
                        // fullscreen flags, while a tap on the remaining area clears only the dual
                        // panel.
                        Surface(
                            modifier = Modifier
                                .size(30.dp)
                                .clickable {
                                    isDualPanelOpen.value = false
                                    isFullScreen.value = false
                                },
                            shape = CircleShape,
                            color = Color.White.copy(alpha = 0.12f),
                        ) {
                            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                Icon(Icons.Default.Close, contentDescription = "Fechar", tint = Color.White, modifier = Modifier.size(14.dp))
                            }
                        }
                    }
                }

                // Player action buttons
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Moves focus down to the server tabs when present, otherwise to the channel list
                    val focusServerOrChannelPanel: () -> Boolean = {
                        if (hasMultipleEmbeds && currentEmbedButtonFocusRequester != null) {
                            // FocusRequester.requestFocus throws when the requester is not
                            // attached to a composed node. For example, the selected tab may be
                            // scrolled out of the LazyRow. The catch then falls back to the
                            // channel column.
                            try {
                                currentEmbedButtonFocusRequester.requestFocus()
                            } catch (e: Exception) {
                                requestFocusOnChannelPanel(null, true)
                            }
                        } else {
                            // The lambda returns true on every path, so a Down press on any player
                            // button is always consumed, even when it only moves to the channel
                            // list.
                            requestFocusOnChannelPanel(null, true)
                        }
                        true
                    }

                    // Play/pause is the first button in the row. It is the target of the back
                    // button's Right key and of Up from the server tabs and the first channel.
                    Surface(
                        modifier = Modifier
                            .size(30.dp)
                            .focusRequester(panel2PlayPauseFocusRequester)
                            .focusProperties {
                                // The buttons form a horizontal chain: play/pause, previous, next,
                                // mute, reload, scale, favorite. Left here is cancelled for focus
                                // search, but the preview handler below still sends Left to the
                                // category column.
                                left = FocusRequester.Cancel
                                right = panel2PrevChFocusRequester
                                up = FocusRequester.Cancel
                                down = FocusRequester.Cancel
                            }
                            .onPreviewKeyEvent { event ->
                                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                                when (event.key) {
                                    Key.DirectionLeft -> {
                                        requestFocusOnCategoryPanel(true)
                                        true
                                    }
                                    // Down goes to the selected server tab when tabs exist,
                                    // otherwise to the channel column.
                                    Key.DirectionDown -> focusServerOrChannelPanel()
                                    else -> false
                                }
                            }
                            .liveTvDpadFocusable(CircleShape, 1.1f, 2.dp, Color.White) { focused ->
                                focusedPanel2ActionLabel.value = if (focused) {
                                    // The label is chosen when focus arrives, from isPlaying at
                                    // that moment. The icon below reads the same state.
                                    if (isPlaying.value) "Pausar vídeo" else "Reproduzir vídeo"
                                } else {
                                    null
                                }
                            }
                            .clickable { togglePlayPauseAction() },
                        shape = CircleShape,
                        color = orangePrimary,
                    ) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Icon(
                                if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
                                contentDescription = null,
                                tint = Color.Black,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    }

                    // Previous-channel button; a click asks the caller to move one channel back.
                    Surface(
                        modifier = Modifier
                            .size(30.dp)
                            .focusRequester(panel2PrevChFocusRequester)
                            .focusProperties {
                                left = panel2PlayPauseFocusRequester
                                right = panel2NextChFocusRequester
                                up = FocusRequester.Cancel
                                down = FocusRequester.Cancel
                            }
                            .onPreviewKeyEvent { event ->
                                if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) focusServerOrChannelPanel() else false
                            }
                            .liveTvDpadFocusable(CircleShape, 1.1f, 2.dp) { focused ->
                                focusedPanel2ActionLabel.value = if (focused) "Canal anterior" else null
                            }
                            .clickable { zapRelativeChannel(-1) },
                        shape = CircleShape,
                        color = Color.White.copy(alpha = 0.12f),
                    ) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Icon(Icons.Default.SkipPrevious, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
                        }
                    }

                    // Next-channel button; a click asks the caller to move one channel forward.
                    Surface(
                        modifier = Modifier
                            .size(30.dp)
                            .focusRequester(panel2NextChFocusRequester)
                            .focusProperties {
                                left = panel2PrevChFocusRequester
                                right = panel2MuteFocusRequester
                                up = FocusRequester.Cancel
                                down = FocusRequester.Cancel
                            }
                            .onPreviewKeyEvent { event ->
                                if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) focusServerOrChannelPanel() else false
                            }
                            .liveTvDpadFocusable(CircleShape, 1.1f, 2.dp) { focused ->
                                focusedPanel2ActionLabel.value = if (focused) "Próximo canal" else null
                            }
                            .clickable { zapRelativeChannel(1) },
                        shape = CircleShape,
                        color = Color.White.copy(alpha = 0.12f),
                    ) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Icon(Icons.Default.SkipNext, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
                        }
                    }

                    // Mute toggles isMuted directly in this composable. Both the icon and the
                    // focus label read it, so they show the action the next click will perform.
                    Surface(
                        modifier = Modifier
                            .size(30.dp)
                            .focusRequester(panel2MuteFocusRequester)
                            .focusProperties {
                                left = panel2NextChFocusRequester
                                right = panel2ReloadFocusRequester
                                up = FocusRequester.Cancel
                                down = FocusRequester.Cancel
                            }
                            .onPreviewKeyEvent { event ->
                                if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) focusServerOrChannelPanel() else false
                            }
                            .liveTvDpadFocusable(CircleShape, 1.1f, 2.dp) { focused ->
                                focusedPanel2ActionLabel.value = if (focused) {
                                    if (isMuted.value) "Ativar som" else "Silenciar áudio"
                                } else {
                                    null
                                }
                            }
                            .clickable { isMuted.value = !isMuted.value },
                        shape = CircleShape,
                        color = Color.White.copy(alpha = 0.12f),
                    ) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Icon(
                                if (isMuted.value) Icons.Default.VolumeOff else Icons.Default.VolumeUp,
                                contentDescription = null,
                                tint = Color.White,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    }

                    // Reload bumps a counter rather than setting a flag. Each click gives a new
                    // value, for example 3 becomes 4, so repeated clicks always change the state.
                    Surface(
                        modifier = Modifier
                            .size(30.dp)
                            .focusRequester(panel2ReloadFocusRequester)
                            .focusProperties {
                                left = panel2MuteFocusRequester
                                right = panel2ScaleFocusRequester
                                up = FocusRequester.Cancel
                                down = FocusRequester.Cancel
                            }
                            .onPreviewKeyEvent { event ->
                                if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) focusServerOrChannelPanel() else false
                            }
                            .liveTvDpadFocusable(CircleShape, 1.1f, 2.dp) { focused ->
                                focusedPanel2ActionLabel.value = if (focused) "Recarregar canal" else null
                            }
                            .clickable { retryTrigger.intValue = retryTrigger.intValue + 1 },
                        shape = CircleShape,
                        color = Color.White.copy(alpha = 0.12f),
                    ) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Icon(Icons.Default.Refresh, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
                        }
                    }

                    // Only the height is fixed, so the button's width follows the mode name. The
                    // focus label clamps the index with coerceIn, so an out-of-range index shows
                    // the first or last label instead of throwing.
                    Surface(
                        modifier = Modifier
                            .height(30.dp)
                            .focusRequester(panel2ScaleFocusRequester)
                            .focusProperties {
                                left = panel2ReloadFocusRequester
                                right = panel2FavFocusRequester
                                up = FocusRequester.Cancel
                                down = FocusRequester.Cancel
                            }
                            .onPreviewKeyEvent { event ->
                                if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) focusServerOrChannelPanel() else false
                            }
                            .liveTvDpadFocusable(RoundedCornerShape(8.dp), 1.07f, 2.dp) { focused ->
                                focusedPanel2ActionLabel.value = if (focused) {
                                    "Tela: " + scaleModeLabels[currentScaleIndex.intValue.coerceIn(0, scaleModeLabels.lastIndex)]
                                } else {
                                    null
                                }
                            }
                            .clickable {
                                // Cycle to the next scale mode, persist it and apply it to the player
                                val nextIndex = (currentScaleIndex.intValue + 1) % scaleModeNames.size
                                // The new index is stored first, so the button text recomposes
                                // with the new name. The modulo wraps the cycle: with 3 modes,
                                // index 2 goes to (2 + 1) % 3 = 0.
                                currentScaleIndex.intValue = nextIndex
                                // The mode's id is persisted under "live_video_scale_id", not its
                                // index. SharedPreferences.apply writes asynchronously and does
                                // not block the click.
                                prefs.edit().putString("live_video_scale_id", scaleModeIds[nextIndex]).apply()
                                // The banner text shows the new label after "Dimensionamento: ".
                                liveScaleBannerText.value = "Dimensionamento: " + scaleModeLabels[nextIndex]
                                val layout = liveVideoLayoutRef[0]
                                // The video layout is read from slot 0 of the caller's array. When
                                // no layout has been stored there, width and height are passed as
                                // 0 × 0.
                                applyVlcScaleMode(vlcMediaPlayer, nextIndex, layout?.width ?: 0, layout?.height ?: 0)
                            },
                        shape = RoundedCornerShape(8.dp),
                        color = Color.White.copy(alpha = 0.12f),
                    ) {
                        Box(Modifier.fillMaxHeight().padding(horizontal = 10.dp), contentAlignment = Alignment.Center) {
                            // getOrElse shows an empty label instead of throwing when the index is
                            // outside the names list.
                            Text(
                                text = scaleModeNames.getOrElse(currentScaleIndex.intValue) { "" },
                                color = Color.White,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                            )
                        }
                    }

                    // Favorite closes the chain: Right is cancelled, so focus stops here.
                    Surface(
                        modifier = Modifier
                            .size(30.dp)
                            .focusRequester(panel2FavFocusRequester)
                            .focusProperties {
                                left = panel2ScaleFocusRequester
                                right = FocusRequester.Cancel
                                up = FocusRequester.Cancel
                                down = FocusRequester.Cancel
                            }
                            .onPreviewKeyEvent { event ->
                                if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) focusServerOrChannelPanel() else false
                            }
                            .liveTvDpadFocusable(CircleShape, 1.1f, 2.dp) { focused ->
                                focusedPanel2ActionLabel.value = if (focused) {
                                    // isCurrentFav is a plain Boolean from the caller. The label
                                    // and star icon reflect the value passed in at the last
                                    // composition, not a state read here.
                                    if (isCurrentFav) "Remover favorito" else "Favoritar canal"
                                } else {
                                    null
                                }
                            }
                            .clickable {
                                // Does nothing while no channel is active. Otherwise the caller's
                                // toggle receives the current channel.
                                activeChannel.value?.let { onToggleFavorite(it) }
                            },
                        shape = CircleShape,
                        color = Color.White.copy(alpha = 0.12f),
                    ) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Icon(
                                if (isCurrentFav) Icons.Default.Star else Icons.Default.StarBorder,
                                contentDescription = null,
                                tint = if (isCurrentFav) orangePrimary else Color.White,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    }
                }

                // Server tabs
                if (hasMultipleEmbeds) {
                    // Server tabs, drawn only for channels with more than one embed option.
                    LazyRow(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Only the position of each embed is used. The tab label and the selection
                        // both come from the index.
                        itemsIndexed(activeEmbeds) { index, _ ->
                            val isActive = selectedEmbedIndex.intValue == index
                            // A click switches the selected embed index. Focus stays on the tab.
                            Surface(
                                onClick = {
                                    selectedEmbedIndex.intValue = index
                                },
                                shape = RoundedCornerShape(8.dp),
                                color = Color.Transparent,
                                border = if (isActive) {
                                    // The active tab gets a 1dp border in the active color. Other
                                    // tabs get a 0.8dp faint white border.
                                    BorderStroke(1.dp, Color(0xFF00C853))
                                } else {
                                    BorderStroke(0.8.dp, Color.White.copy(alpha = 0.2f))
                                },
                                modifier = Modifier
                                    .focusRequester(panel2ServerFocusRequesters.getOrPut(index) { FocusRequester() })
                                    .focusProperties {
                                        // Up from any tab returns to play/pause, whatever button
                                        // focus came from.
                                        up = panel2PlayPauseFocusRequester
                                    }
                                    .onPreviewKeyEvent { event ->
                                        if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                                        when (event.key) {
                                            // Down always goes to the channel column and consumes
                                            // the event.
                                            Key.DirectionDown -> {
                                                requestFocusOnChannelPanel(null, true)
                                                true
                                            }
                                            Key.DirectionLeft -> {
                                                // Only the first tab sends Left to the category
                                                // column. On later tabs it returns false, so default
                                                // focus search moves to the previous tab.
                                                if (index == 0) {
                                                    requestFocusOnCategoryPanel(true)
                                                    true
                                                } else {
                                                    false
                                                }
                                            }
                                            else -> false
                                        }
                                    },
                            ) {
                                // The label is 1-based: index 0 reads "Servidor 1".
                                Text(
                                    text = "Servidor ${index + 1}",
                                    color = if (isActive) Color(0xFF00C853) else Color.White,
                                    fontSize = 10.sp,
                                    fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal,
                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                )
                            }
                        }
                    }
                }
            }

            HorizontalDivider(
                thickness = 0.5.dp,
                color = Color.White.copy(alpha = 0.08f),
            )

            // With no channels in the overlay category, a message replaces the list. No channel
            // row then carries channelPanelFocusRequester.
            if (overlayCategoryChannels.isEmpty()) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Nenhum canal nesta categoria",
                        color = Color(0xFF9CA3AF),
                        fontSize = 12.sp,
                    )
                }
            } else {
                // Uses the caller's LazyListState, like the category list, so the scroll position
                // is kept across openings.
                LazyColumn(
                    Modifier
                        .fillMaxSize()
                        .padding(vertical = 6.dp),
                    state = channelsListState,
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    // The key includes the overlay category, the index and the channel id.
                    // Switching categories therefore gives every row a new key, even for a channel
                    // that appears in both.
                    itemsIndexed(
                        pagedOverlayChannels,
                        key = { i, ch -> "dual_ch_${overlaySelectedCategory.value}_${i}_${ch.id}" }
                    ) { index, pCh ->
                        var isFocusedCh by remember { mutableStateOf(false) }
                        // Marks the playing channel by id, independent of focus.
                        val isCurrent = activeChannel.value?.id == pCh.id
                        // The requester is looked up in the caller's map by index. The lookup is
                        // remembered per channel id and apiChannelsRevision, so it repeats when
                        // either changes.
                        val itemFocusRequester = remember(pCh.id, apiChannelsRevision) {
                            channelItemFocusRequesters.getOrPut(index) { FocusRequester() }
                        }

                        // Switching channels resets the embed to the first server, clears the
                        // paused flag and records an explicit user choice, all before setting the
                        // new channel. The dual panel then closes.
                        Surface(
                            onClick = {
                                userHasExplicitlySelectedChannel.value = true
                                selectedEmbedIndex.intValue = 0
                                isPaused.value = false
                                activeChannel.value = pCh
                                isDualPanelOpen.value = false
                            },
                            shape = RoundedCornerShape(8.dp),
                            color = when {
                                // Focus wins over the playing highlight, matching the category
                                // rows.
                                isFocusedCh -> orangePrimary
                                isCurrent -> Color.White.copy(alpha = 0.08f)
                                else -> Color.Transparent
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRequester(itemFocusRequester)
                                .then(if (index == currentOverlayChIndex) Modifier.focusRequester(channelPanelFocusRequester) else Modifier)
                                .onFocusChanged { state ->
                                    isFocusedCh = state.isFocused
                                    if (state.isFocused) {
                                        // The focused channel id is recorded for the caller on
                                        // focus gain only.
                                        lastFocusedChannelId.value = pCh.id
                                        // Extend the page when the last loaded channel gets focus
                                        if (index == pagedOverlayChannels.lastIndex && pagedOverlayChannels.size < overlayCategoryChannels.size) {
                                            // Grows the channel page the same way as categories.
                                            // For example, 40 loaded out of 100 raises the limit
                                            // by 40 when row 39 gets focus.
                                            overlayChannelPageLimit.intValue += pagedOverlayChannels.size
                                        }
                                    }
                                }
                                .onPreviewKeyEvent { event ->
                                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                                    when (event.key) {
                                        // Left from any channel returns to the category column.
                                        Key.DirectionLeft -> {
                                            requestFocusOnCategoryPanel(true)
                                            true
                                        }
                                        Key.DirectionUp -> {
                                            // Only the top row overrides Up. It goes to the
                                            // selected server tab when tabs exist, otherwise to
                                            // play/pause. Other rows return false and keep default
                                            // scrolling focus movement.
                                            if (index == 0) {
                                                if (hasMultipleEmbeds && currentEmbedButtonFocusRequester != null) {
                                                    currentEmbedButtonFocusRequester.requestFocus()
                                                } else {
                                                    panel2PlayPauseFocusRequester.requestFocus()
                                                }
                                                true
                                            } else {
                                                false
                                            }
                                        }
                                        else -> false
                                    }
                                },
                        ) {
                            Text(
                                text = pCh.name,
                                color = when {
                                    // A focused row uses black text on orangePrimary. The playing
                                    // channel uses the active-server color.
                                    isFocusedCh -> Color.Black
                                    isCurrent -> Color(0xFF00C853)
                                    else -> Color.White
                                },
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp),
                            )
                        }
                    }

                    // A progress footer such as "40 de 100", shown only while channels remain
                    // unloaded. Like the category footer, it is not focusable.
                    if (pagedOverlayChannels.size < overlayCategoryChannels.size) {
                        item(key = "dual_ch_load_more", contentType = "dual_ch_footer") {
                            Box(Modifier.fillMaxWidth().padding(vertical = 6.dp), contentAlignment = Alignment.Center) {
                                Text(
                                    text = "${pagedOverlayChannels.size} de ${overlayCategoryChannels.size}",
                                    color = Color(0xFF9CA3AF),
                                    fontSize = 10.sp
                                )
                            }
                        }
                    }
                }
            }
        }

        // A 1dp separator between the channel column and the remaining area.
        Box(Modifier.width(1.dp).fillMaxHeight().background(Color.White.copy(alpha = 0.1f)))

        // Remaining area: tapping it closes the panels
        Box(
            Modifier
                .weight(1f)
                .fillMaxHeight()
                .focusProperties {
                    // The remaining area never takes focus, so D-pad users leave the overlay
                    // through the back action. A tap here closes only the dual panel and leaves
                    // the fullscreen flag as it is.
                    canFocus = false
                }
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    isDualPanelOpen.value = false
                },
        ) {
            // The channel name badge in the top-right corner appears only while a channel is
            // active.
            if (activeChannel.value != null) {
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(16.dp),
                    shape = RoundedCornerShape(10.dp),
                    color = Color(0xFF0A0D14).copy(alpha = 0.72f),
                    border = BorderStroke(0.5.dp, Color.White.copy(alpha = 0.14f)),
                ) {
                    // orEmpty covers the case where activeChannel becomes null between the check
                    // above and this read.
                    Text(
                        text = activeChannel.value?.name.orEmpty(),
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    )
                }
            }
        }
    }
}
