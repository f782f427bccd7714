/*
 * Wraps the failover notice row in a pill-shaped, nearly opaque dark surface with a translucent
 * orange border, and passes the same state holders through so the inner row recomposes when they
 * change.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class FailoverNoticeSurface(
    private val playbackState: MutableIntState,
    private val failoverNoticeText: MutableState<String>,
) : @Composable (AnimatedVisibilityScope) -> Unit {

    /**
     * The signature matches AnimatedVisibility's content lambda, so an instance can be passed
     * directly as that content.
     */
    @Composable
    override fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // An Int argument of 50 means 50 percent corners, which gives the surface a pill shape.
        Surface(
            shape = RoundedCornerShape(50),
            color = Color(0xFF0B0F1A).copy(alpha = 0.92f),
            border = BorderStroke(1.dp, Color(0xFFFF6600).copy(alpha = 0.55f)),
        ) {
            FailoverNoticeContent(
                playbackState = playbackState,
                failoverNoticeText = failoverNoticeText,
            )()
        }
    }
}
