/*
 * Draws one card of the home screen's history row: artwork under a dark gradient, a badge that
 * tells live items from resumable ones, a centred play glyph, the title with an optional
 * season/episode line, and a progress bar for anything that is not live. When the card is
 * selected, a near-opaque overlay with two buttons covers it. The card reads three caller-owned
 * State holders for artwork visibility, D-pad mode and item focus. Every overlay action sets the
 * shared `selectedContinueWatchingId` to null before anything else, so the overlay closes whatever
 * the action does.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.ui.theme.OrangePrimary

/**
 * Takes its flags as State holders and reads them inside its own body, so a change to any of them
 * recomposes this card. `selectedContinueWatchingId` is the only state written here, and only ever
 * to null. Live items are played directly through `onPlay`; all other types go through
 * `onOpenContinueWatching`.
 */
@Composable
internal fun HomeScreenItemContent(
    item: HistoryItem,
    isSelected: Boolean,
    posterToUse: String?,
    placeholderIcon: ImageVector,
    shouldRenderArtworkState: State<Boolean>,
    isDpadModeState: MutableState<Boolean>,
    isItemFocusedState: MutableState<Boolean>,
    selectedContinueWatchingId: MutableState<String?>,
    onOpenContinueWatching: (HistoryItem) -> Unit,
    onPlay: (String, String, com.dalrotix.app.data.model.ContentType) -> Unit,
    onRemoveHistory: (HistoryItem) -> Unit
) {
    // Property delegates read each State's current value, and the composable recomposes when that
    // value changes.
    val shouldRenderArtwork by shouldRenderArtworkState
    val isDpadMode by isDpadModeState
    val isItemFocused by isItemFocusedState
    Box(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier.fillMaxSize()
                .drawWithCache {
                    // Dark scrim over the artwork so the title stays readable
                    val scrim = Brush.verticalGradient(
                        colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))
                    )
                    // The content is drawn first and the scrim after it, so the gradient lies over
                    // the artwork; swapping the two calls would hide the scrim. The brush is built
                    // once in the cache block and reused until the draw size changes.
                    onDrawWithContent {
                        drawContent()
                        drawRect(scrim)
                    }
                }
        ) {
            // When artwork is turned off, the box stays empty, so only the transparent-to-black
            // gradient is painted.
            if (shouldRenderArtwork) {
                CoilPosterImage(
                    posterToUse,
                    placeholderIcon,
                    Modifier.fillMaxSize(),
                    ContentScale.Crop,
                    true,
                )
            }
        }
        // Live items get a solid red badge with their own label; every other type gets a
        // translucent black badge with the resume label.
        Surface(
            shape = RoundedCornerShape(4.dp),
            color = if (item.type == ContentType.LIVE) Color(0xFFE50914) else Color.Black.copy(alpha = 0.72f),
            modifier = Modifier.padding(8.dp).align(Alignment.TopStart),
        ) {
            // Text is 10sp in D-pad mode and 9sp otherwise, so it stays legible at TV viewing
            // distance.
            Text(
                text = if (item.type == ContentType.LIVE) "CANLI" else "DEVAM ET",
                color = Color.White,
                fontSize = if (isDpadMode) 10.sp else 9.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            )
        }
        // Focus hint, only shown while navigating with a D-pad
        if (isDpadMode && isItemFocused) Surface(
            shape = RoundedCornerShape(4.dp),
            color = Color.Black.copy(alpha = 0.82f),
            modifier = Modifier.padding(8.dp).align(Alignment.TopEnd),
        ) {
            Text(
                text = "OK",
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            )
        }

        // The centred play glyph is decorative, so its null content description keeps it out of
        // accessibility output. In D-pad mode it grows from 32dp to 36dp, and its padding from 6dp
        // to 7dp.
        Surface(
            color = Color.Black.copy(alpha = 0.58f),
            border = BorderStroke(1.dp, Color.White.copy(alpha = 0.22f)),
            modifier = Modifier.size(if (isDpadMode) 36.dp else 32.dp).align(Alignment.Center),
            shape = CircleShape
        ) {
            Icon(
                imageVector = Icons.Default.PlayArrow,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.padding(if (isDpadMode) 7.dp else 6.dp),
            )
        }

        // Non-live cards get 10dp of bottom padding and live cards 8dp, so the text clears the
        // 3.5dp progress bar that only non-live cards draw.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(
                    start = 10.dp,
                    top = 0.dp,
                    end = 10.dp,
                    bottom = if (item.type != ContentType.LIVE) 10.dp else 8.dp
                )
        ) {
            // Titles are cut to one line with an ellipsis so the bottom block keeps a fixed
            // height.
            Text(
                text = item.title,
                color = Color.White,
                fontWeight = FontWeight.ExtraBold,
                fontSize = if (isDpadMode) 14.sp else 12.5.sp,
                lineHeight = if (isDpadMode) 17.sp else 15.5.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // `isNullOrBlank` skips a null, empty or whitespace-only season/episode, so no blank
            // orange line is drawn.
            if (!item.seasonEpisode.isNullOrBlank()) {
                Text(
                    text = item.seasonEpisode,
                    color = OrangePrimary,
                    fontWeight = FontWeight.Bold,
                    fontSize = if (isDpadMode) 11.sp else 10.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        if (item.type != ContentType.LIVE) {
            // Progress is position divided by duration, clamped to 0.02..0.95. For example, 30 of
            // 600 gives 0.05; 0 of 600 gives 0.02, which keeps a sliver visible; 600 of 600 gives
            // 0.95, so the bar never reads as full. A duration of zero or less avoids the division
            // and shows a fixed 0.05.
            LinearProgressIndicator(
                progress = if (item.duration > 0) {
                    (item.playbackPosition.toFloat() / item.duration.toFloat()).coerceIn(
                        0.02f,
                        0.95f
                    )
                } else 0.05f,
                modifier = Modifier.fillMaxWidth().height(3.5.dp).align(Alignment.BottomCenter),
                color = OrangePrimary,
                trackColor = Color.White.copy(alpha = 0.24f)
            )
        }
        // The overlay fills the card's bounds. Tapping anywhere outside the buttons clears the
        // selection and dismisses it. The clickable is placed before the padding, so the padded
        // border is tappable too.
        if (isSelected) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(Color.Black.copy(alpha = 0.86f))
                    .clickable { selectedContinueWatchingId.value = null }
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // Both buttons use weight 1f, so they split the width equally, with 8dp between
                // them.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The selection is cleared first, then the call is routed by type: live items
                    // play their stream URL straight away with title and type, and everything else
                    // opens the continue-watching flow with the whole item.
                    Button(
                        onClick = {
                            selectedContinueWatchingId.value = null
                            if (item.type == ContentType.LIVE) {
                                onPlay(item.streamUrl, item.title, item.type)
                            } else {
                                onOpenContinueWatching(item)
                            }
                        },
                        modifier = Modifier.weight(1f).height(34.dp),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Default.PlayArrow,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text("Oynat", fontSize = 12.sp, lineHeight = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                    }
                    // Clears the selection, then hands the item to `onRemoveHistory`; removing it
                    // from history is left to the caller.
                    Button(
                        onClick = {
                            selectedContinueWatchingId.value = null
                            onRemoveHistory(item)
                        },
                        modifier = Modifier.weight(1f).height(34.dp),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.DarkGray.copy(alpha = 0.92f)),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                    ) {
                        Text("İzlemedim", fontSize = 12.sp, lineHeight = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                    }
                }
            }
        }
    }
}
