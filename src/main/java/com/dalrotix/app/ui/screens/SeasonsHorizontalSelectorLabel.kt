/*
 * Draws one season tab label whose color and weight show whether it is selected. The font size and
 * padding are the same in both states, so selecting a season only restyles the text.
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

internal class SeasonsHorizontalSelectorLabel(
    private val isSelected: Boolean,
    private val seasonName: String,
) {
    @Composable
    operator fun invoke() {
        // A selected tab gets white bold text, and any other tab gets gray medium text. The two
        // ifs must agree so the color and weight change together.
        val textColor = if (isSelected) Color.White else Color(0xFF9E9E9E)
        val fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
        Text(
            text = seasonName,
            color = textColor,
            fontWeight = fontWeight,
            fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
    }
}
