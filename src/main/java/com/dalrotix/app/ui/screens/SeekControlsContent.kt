/*
 * Draws the seek readout row, picking one of two layouts from the seeking flag and the accumulated
 * step, and showing the position formatted by formatTime beside the duration label in both. The
 * state values are read inside the composable, so Compose redraws the row when they change.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

internal class SeekControlsContent(
    private val displayedPositionMs: Long,
    private val durationLabel: String,
    private val userIsSeekingState: MutableState<Boolean>,
    private val seekStepAccumulatedState: MutableLongState,
) {

    // Shows the accumulated seek step while seeking, otherwise the -10s / +10s hints.
    @Composable
    operator fun invoke() {
        Row(
            Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both an active seek and a nonzero step are needed; seeking with a step of 0 still
            // shows the fixed hints.
            val showAccumulated = userIsSeekingState.value && seekStepAccumulatedState.longValue != 0L
            if (showAccumulated) {
                // Zero is already excluded above, so a step that is not positive here is a rewind.
                val forward = seekStepAccumulatedState.longValue > 0L
                // Division truncates to whole seconds: -12500 ms gives 12500 / 1000 = 12, shown as
                // -12s, and any step under 1000 ms in size shows as 0s.
                val seconds = abs(seekStepAccumulatedState.longValue) / 1000L
                // A null content description leaves the icon out of accessibility, with the text
                // beside it carrying the meaning.
                Icon(if (forward) Icons.Default.FastForward else Icons.Default.FastRewind, null, Modifier.size(18.dp), Color(0xFFFF6600))
                Text(if (forward) "+${seconds}s" else "-${seconds}s", color = Color(0xFFFF6600), fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)

                val dotSep = "•"
                Text(dotSep, color = Color.White.copy(alpha = 0.45f), fontSize = 12.sp)
                // Same position text as the idle layout, but in a slightly larger font.
                Text(formatTime(displayedPositionMs) + " / " + durationLabel, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            } else {
                Icon(Icons.Default.FastRewind, null, Modifier.size(16.dp), Color(0xFFFF6600))
                // These labels are fixed text and do not come from the accumulated step state.
                Text("◀ -10s", color = Color(0xFFFFB380), fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                Text(formatTime(displayedPositionMs) + " / " + durationLabel, color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.ExtraBold)
                Text("+10s ▶", color = Color(0xFFFFB380), fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                Icon(Icons.Default.FastForward, null, Modifier.size(16.dp), Color(0xFFFF6600))
            }
        }
    }
}
