/*
 * Renders a category's item count as small bold text, orange from the theme when the category is
 * selected and a fixed color otherwise; it keeps no state, so the count and flag shown are always
 * those it was built with.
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

internal class CategoryCountText(
    private val count: Int,
    private val isSelected: Boolean,
) {
    @Composable
    fun Content() {
        // The padding sets the badge's size inside the Surface that CategoryRow wraps around this
        // text.
        Text(
            text = count.toString(),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = if (isSelected) orangePrimary else Color(0xFF9CA3AF),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
