/*
 * Renders a tab's name as small text. It is orange and bold when selected, and a fixed muted color
 * at medium weight otherwise. The padding sets how much pill surrounds the label.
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
import com.dalrotix.app.ui.theme.orangePrimary

@Composable
internal fun EpisodeSheetTabLabel(tabName: String, isSelected: Boolean) {
    Text(
        text = tabName,
        color = if (isSelected) orangePrimary else Color(0xFF94A3B8),
        fontSize = 12.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp)
    )
}
