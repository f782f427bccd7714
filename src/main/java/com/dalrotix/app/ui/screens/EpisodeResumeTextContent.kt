/*
 * Shows an already formatted resume position as one small, extra-bold line of black text, with the
 * padding that the label needs around it.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class EpisodeResumeTextContent(private val epResumePositionText: String) {
    @Composable
    operator fun invoke() {
        Text(
            text = epResumePositionText,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
        )
    }
}
