/*
 * Switches the season whose episodes are shown. Unless reduced motion is on, the list first fades
 * to alpha 0 over 90 ms. In both branches the new index and a fresh timestamp are written before
 * alpha snaps back to 1, so the new list appears fully opaque.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

/** Fade списка серий при смене сезона. Короткий fade-out 90 ms; в конце прозрачность всегда возвращается к 1. */
internal suspend fun seasonSwitchFade(
    isReducedMotion: Boolean,
    newIndex: Int,
    listFadeAlpha: Animatable<Float, AnimationVector1D>,
    displayedSeasonIndex: MutableState<Int>,
    seasonSwitchTimestamp: MutableState<Long>
) {
    try {
        if (isReducedMotion) {
            displayedSeasonIndex.value = newIndex
            seasonSwitchTimestamp.value = System.currentTimeMillis()
            listFadeAlpha.snapTo(1f)
        } else {
            listFadeAlpha.animateTo(
                targetValue = 0f,
                animationSpec = tween(durationMillis = 90, easing = FastOutLinearInEasing)
            )
            displayedSeasonIndex.value = newIndex
            seasonSwitchTimestamp.value = System.currentTimeMillis()
            listFadeAlpha.snapTo(1f)
        }
    } finally {
        // This is also reached when animateTo ends with an exception, so an alpha left below 1,
        // such as 0.4 from an interrupted fade, is snapped back to 1.
        if (listFadeAlpha.value < 1f) listFadeAlpha.snapTo(1f)
    }
}
