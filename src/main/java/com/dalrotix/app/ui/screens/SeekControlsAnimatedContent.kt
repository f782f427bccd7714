/*
 * Frames the seek readout as a centered, pill-shaped dark surface with an orange border, passing
 * its four values straight through to SeekControlsContent, which draws the contents.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class SeekControlsAnimatedContent(
    private val displayedPositionMs: Long,
    private val durationLabel: String,
    private val userIsSeekingState: MutableState<Boolean>,
    private val seekStepAccumulatedState: MutableLongState,
) {

    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // Full width with centered arrangement keeps the pill horizontally centered whatever its
        // own width, with 6 dp below it.
        Row(
            Modifier.fillMaxWidth().padding(bottom = 6.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            Surface(
                shape = RoundedCornerShape(50),
                color = Color(0xFF0E1320).copy(alpha = 0.96f),
                shadowElevation = 8.dp,
                border = BorderStroke(1.5.dp, Color(0xFFFF6600)),
            ) {
                // A fresh SeekControlsContent is built on each composition and called at once, so
                // it always draws the values this object was given.
                SeekControlsContent(displayedPositionMs, durationLabel, userIsSeekingState, seekStepAccumulatedState)()
            }
        }
    }
}
