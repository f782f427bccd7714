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

/**
 * Horizontal provider-tab label.
 *
 * Focused and selected tabs are drawn bold; a focused tab uses a dark text color,
 * a selected one white, and the rest a muted gray.
 */
@Composable
internal fun TabLabel(tabName: String, isSelected: Boolean, isTabFocusedState: MutableState<Boolean>) {
    // Reading the state here makes the label recompose whenever the tab gains or loses focus.
    val isTabFocused = isTabFocusedState.value
    Text(
        text = tabName,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 7.dp),
        color = when {
            // Focus is checked before selection, so a focused selected tab takes the dark color
            // rather than white.
            isTabFocused -> Color(0xFF0A0C13)
            isSelected -> Color.White
            else -> Color(0xFFB8C1D6)
        },
        fontSize = 12.5.sp,
        fontWeight = if (isTabFocused || isSelected) FontWeight.Bold else FontWeight.Medium
    )

}
