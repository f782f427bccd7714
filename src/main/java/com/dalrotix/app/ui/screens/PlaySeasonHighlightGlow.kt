/*
 * Flashes a glow value: it jumps the animatable to full strength, then suspends while it fades to
 * zero over 600 ms with fast-out-slow-in easing.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

private suspend fun playSeasonHighlightGlow(seasonHighlightGlow: Animatable<Float, AnimationVector1D>) {
    seasonHighlightGlow.snapTo(1f)
    seasonHighlightGlow.animateTo(
        targetValue = 0f,
        animationSpec = tween(durationMillis = 600, easing = FastOutSlowInEasing)
    )
}
