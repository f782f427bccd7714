/*
 * Draws a compact next-episode panel with a header holding an icon, a label and a transparent
 * cancel button, then an optional one-line title and a play button that shows a countdown. The
 * panel owns no state. It reads the countdown and writes two flags, all held by the caller, so
 * whatever drives the countdown also sees when the user cancels auto-play or starts playback.
 * Playback goes through the supplied callback. The triggered flag guards it, so a press after
 * playback has already been triggered does nothing.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.util.tvFocusable

internal class NextEpisodePanel(
    private val nextEpisodeTitle: String?,
    private val onPlayNextEpisode: () -> Unit,
    private val autoPlayCancelled: MutableState<Boolean>,
    private val autoPlayTriggered: MutableState<Boolean>,
    private val nextEpisodeCountdown: MutableIntState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(modifier = Modifier.padding(14.dp)) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.SkipNext,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color(0xFFFF6600)
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "Próximo Episódio",
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The hidden button still takes clicks and focus. Pressing it only sets the
                // cancelled flag, which this panel never reads itself.
                IconButton(
                    onClick = { autoPlayCancelled.value = true },
                    modifier = Modifier.size(22.dp)
                ) {
                    // Ícone invisível
                    Icon(Icons.Default.Add, null, tint = Color.Transparent, modifier = Modifier.size(14.dp))
                }
            }

            // Null, empty or whitespace-only titles skip both the spacer and the text, leaving
            // only the 10 dp gap before the button.
            if (!nextEpisodeTitle.isNullOrBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(nextEpisodeTitle, color = Color(0xFFCBD5E1), fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis, maxLines = 1)
            }

            Spacer(Modifier.height(10.dp))

            // Botão com contagem regressiva
            Button(
                onClick = {
                    if (!autoPlayTriggered.value) {
                        // The flag is set before the callback runs, so a repeated press, or any
                        // other code checking the flag, already sees playback as started.
                        autoPlayTriggered.value = true
                        onPlayNextEpisode()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .tvFocusable(RoundedCornerShape(10.dp)),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF6600)),
                shape = RoundedCornerShape(10.dp),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                Icon(Icons.Default.PlayArrow, null, modifier = Modifier.size(18.dp), tint = Color.Black)
                Spacer(Modifier.width(6.dp))
                // Reading intValue inside the button content makes this label recompose each time
                // the caller changes the counter.
                val countdown = nextEpisodeCountdown.intValue
                // For example, a countdown of 5 shows "Reproduzir em 5s", and 0 or any negative
                // value shows "Reproduzir Agora".
                val buttonText = if (countdown > 0) "Reproduzir em ${countdown}s" else "Reproduzir Agora"
                Text(buttonText, color = Color.Black, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
