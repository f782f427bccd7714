/*
 * Restarts a transition from zero and suspends until it eases up to one over 240 ms; snapping
 * first means a repeated call replays the whole animation.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

private suspend fun playSeasonTransition(seasonTransitionProgress: Animatable<Float, AnimationVector1D>) {
    seasonTransitionProgress.snapTo(0f)
    seasonTransitionProgress.animateTo(
        targetValue = 1f,
        animationSpec = tween(durationMillis = 240, easing = FastOutSlowInEasing)
    )
}
