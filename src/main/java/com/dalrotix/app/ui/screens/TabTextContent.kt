/*
 * Draws a tab's label and picks its colour and weight from the focused and selected states, with
 * focus taking precedence.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun TabTextContent(
    isSelected: Boolean,
    tabName: String,
    isTabFocused: MutableState<Boolean>
) {
    val textColor = when {
        // Dark text on focus, because the focused tab's container turns solid white.
        isTabFocused.value -> Color(0xFF0A0C13)
        isSelected -> Color.White
        else -> Color(0xFFB8C1D6)
    }

    Text(
        text = tabName,
        color = textColor,
        fontSize = 12.5.sp,
        fontWeight = if (isSelected || isTabFocused.value) FontWeight.Bold else FontWeight.Medium,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 7.dp)
    )
}
