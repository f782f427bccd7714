/*
 * Draws one line of the category list, with the category name at the left and its count badge at
 * the right. Both parts are restyled from a single selection flag. The row has no click handling
 * of its own.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.ui.theme.orangePrimary

internal class CategoryRow(
    private val cat: String,
    private val isSelected: Boolean,
    private val count: Int,
) {
    @Composable
    fun Content() {
        // SpaceBetween pushes the name and the badge to opposite ends of the full-width row,
        // whatever the name's length.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = cat,
                color = if (isSelected) orangePrimary else Color.White,
                fontSize = 13.5.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
            )
            // When selected, the badge background is the theme orange at 25% alpha, a lighter tint
            // behind the count text, which is also orange.
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = if (isSelected) orangePrimary.copy(alpha = 0.25f) else Color(0xFF0F121E)
            ) {
                // The same isSelected value goes to the count text, so the badge's text and
                // background always change together.
                CategoryCountText(count, isSelected).Content()
            }
        }
    }
}
