/*
 * Draws the inside of a resume-watching button for TV: a left-aligned row with a play icon or
 * spinner, a one-line label and an optional badge, laid over an optional thin progress bar at the
 * bottom edge. One class holds the four inputs, and its composable invoke operator renders them.
 * The isPending flag puts the row into a loading state that hides the title and badge. The caller
 * supplies the surrounding button, since this code only fills the available height.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every input is a read-only val, so a new instance is needed whenever progress, the pending state
 * or the text changes.
 */
private class TvResumeWatchingCtaButtonContent(
    private val progressFraction: Float,
    private val isPending: Boolean,
    private val title: String,
    private val subtitle: String?
) {
    @Composable
    operator fun invoke() {
        // The Box fills the parent's height so the row can center vertically and the bar can pin
        // to the bottom edge; its two children overlap rather than stack.
        Box(
            modifier = Modifier.fillMaxHeight(),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // While pending, an 18 dp spinner takes the place of the 21 dp play icon; both are
                // black.
                if (isPending) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = Color.Black,
                        strokeWidth = 2.dp
                    )
                } else {
                    Icon(
                        imageVector = Icons.Default.PlayArrow,
                        contentDescription = null,
                        modifier = Modifier.size(21.dp),
                        tint = Color.Black
                    )
                }

                // Pending shows fixed loading text instead of the title; one line with an ellipsis
                // keeps long titles from wrapping toward the bar.
                Text(
                    text = if (isPending) "Carregando ponto salvo..." else title,
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                // The badge appears only when not pending and the subtitle has non-whitespace
                // text; a null, empty or blank subtitle adds nothing, and the check smart-casts
                // subtitle to non-null below.
                if (!isPending && !subtitle.isNullOrBlank()) {
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = Color.Black.copy(alpha = 0.16f)
                    ) {
                        Text(
                            text = subtitle,
                            modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
                            color = Color.Black,
                            fontSize = 11.5.sp,
                            fontWeight = FontWeight.ExtraBold,
                            maxLines = 1
                        )
                    }
                }
            }

            // Any fraction below 0.02 draws no bar, so 0.01 and negative values show nothing while
            // 0.02 shows one.
            if (progressFraction >= 0.02f) {
                // coerceIn caps the value at 1, so 1.4 draws a full bar.
                LinearProgressIndicator(
                    progress = progressFraction.coerceIn(0f, 1f),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.5.dp)
                        .align(Alignment.BottomCenter),
                    color = Color.Black.copy(alpha = 0.85f),
                    trackColor = Color.Black.copy(alpha = 0.22f)
                )
            }
        }
    }
}
