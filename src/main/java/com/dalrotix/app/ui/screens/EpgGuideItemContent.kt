/*
 * Renders one row of the EPG guide list. It looks up the channel at the given index, builds its
 * program schedule, and picks one program to feature as live. The rest of the schedule is passed
 * as upcoming, along with the play callback, to EpgGuideCardContent inside a rounded dark card.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.model.EpgProgram
import com.dalrotix.app.data.model.LiveChannel

private class EpgGuideItemContent(
    private val items: List<LiveChannel>,
    private val onPlay: (LiveChannel, EpgProgram?, List<EpgProgram>) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        // The schedule is rebuilt only when the channel id changes, so recomposing the same row
        // reuses it.
        val programs = remember(channel.id) { generateEpgPrograms(channel) }
        // Falls back to the first program when none is flagged live; an empty schedule leaves live
        // null.
        val live = programs.find { it.isLive } ?: programs.firstOrNull()
        // Leaves out the featured program even when it was picked as a fallback rather than for
        // being live.
        val upcoming = programs.filter { !it.isLive && it != live }

        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp)),
            shape = RoundedCornerShape(12.dp),
            color = Color(0xFF161926),
            tonalElevation = 2.dp,
            border = BorderStroke(1.dp, Color.White.copy(alpha = 0.08f)),
        ) {
            EpgGuideCardContent(live, upcoming, onPlay, channel)
        }
    }
}
