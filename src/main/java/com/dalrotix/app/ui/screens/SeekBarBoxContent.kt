/*
 * Draws a custom seek bar inside a BoxWithConstraints: a rounded track with a gradient fill, a
 * circular thumb placed by progress, and, only outside TV D-pad mode with a positive duration, an
 * invisible Material3 Slider on top for touch dragging. Progress is a fraction, clamped to 0..1
 * for the fill, the thumb and the slider. While the user drags, the slider writes the fraction
 * into seekPositionState, sets userIsSeeking, shows the controls and bumps the interaction tick.
 * Only when the drag ends is the stored fraction turned into a position and passed to
 * commitSeekToPlayer.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Being an extension on BoxWithConstraintsScope gives access to maxWidth for the thumb offset;
 * with maxWidth 300dp, a 20dp thumb and progress 0.5, the thumb starts at 140dp, so at 1.0 it ends
 * flush with the right edge.
 */
@Composable
internal fun BoxWithConstraintsScope.SeekBarBoxContent(
    progressValue: Float,
    safeDuration: Long,
    commitSeekToPlayer: (Long) -> Unit,
    thumbSize: State<Dp>,
    trackHeight: State<Dp>,
    isSeekBarFocused: MutableState<Boolean>,
    userIsSeeking: MutableState<Boolean>,
    isTvDpadMode: MutableState<Boolean>,
    controlsInteractionTick: MutableIntState,
    showControls: MutableState<Boolean>,
    seekPositionState: MutableFloatState,
) {
    // Horizontal position of the thumb within the space left after its own width
    val thumbLeft = ((maxWidth -
            thumbSize.value).coerceAtLeast(0.dp) *
            progressValue.coerceIn(0f, 1f))
    // A focused bar gets a brighter track so D-pad focus is visible.
    val trackBg = when {
        isSeekBarFocused.value -> Color.White.copy(alpha = 0.32f)
        else -> Color.White.copy(alpha = 0.22f)
    }
    val progress = progressValue
    // Track with the filled progress part
    Box(
        Modifier
            .fillMaxWidth()
            .height(trackHeight.value)
            .clip(CircleShape)
            .background(trackBg),
        Alignment.TopStart,
    ) {
        // The fill width is the clamped fraction of the track, so 0.25 fills a quarter and an
        // out-of-range 1.4 fills it fully.
        Box(
            Modifier
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .fillMaxHeight()
                .clip(CircleShape)
                .background(
                    Brush.horizontalGradient(
                        listOf(Color(0xFFFF6600), Color(0xFFFF9500)),
                    ),
                ),
        )
    }
    // The thumb is orange only when idle, meaning neither focused nor being dragged.
    val thumbBg = if (!isSeekBarFocused.value && !userIsSeeking.value) {
        Color(0xFFFF6600)
    } else {
        Color.White
    }
    // Thumb, highlighted while focused or while the user drags it
    Box(
        Modifier
            .offset(thumbLeft, 0.dp)
            .size(thumbSize.value)
            .background(thumbBg, CircleShape)
            .border(
                if (!isSeekBarFocused.value && !userIsSeeking.value) {
                    // The idle thumb has a thin white ring.
                    1.5.dp
                } else {
                    // The highlighted thumb has a thicker orange ring around its white body.
                    3.dp
                },
                color = if (!isSeekBarFocused.value && !userIsSeeking.value) {
                    Color.White
                } else {
                    Color(0xFFFF6600)
                },
                CircleShape,
            ),
        Alignment.Center,
    ) {
        // The small orange center dot appears only in the highlighted state.
        if (isSeekBarFocused.value || userIsSeeking.value) {
            Box(
                Modifier
                    .size(8.dp)
                    .background(Color(0xFFFF6600), CircleShape),
            )
        }
    }
    // Transparent slider on top for touch seeking; it never takes focus
    if (!isTvDpadMode.value && safeDuration > 0L) {
        // Clamping keeps the value inside the slider's 0..1 valueRange.
        val sliderValue = progressValue.coerceIn(0f, 1f)
        // All slider colors are transparent, so only the boxes above are seen and the slider just
        // handles touch input.
        Slider(
            value = sliderValue,
            onValueChange = { v: Float ->
                controlsInteractionTick.intValue = controlsInteractionTick.intValue + 1
                showControls.value = true
                userIsSeeking.value = true
                seekPositionState.floatValue = v.coerceIn(0f, 1f)
            },
            modifier = Modifier
                .fillMaxSize()
                .focusProperties { canFocus = false },
            valueRange = 0f..1f,
            steps = 0,
            onValueChangeFinished = {
                commitSeekToPlayer(
                    (seekPositionState.floatValue * safeDuration).toLong(),
                )
            },
            colors = SliderDefaults.colors(
                thumbColor = Color.Transparent,
                activeTrackColor = Color.Transparent,
                inactiveTrackColor = Color.Transparent,
            ),
        )
    }
}
