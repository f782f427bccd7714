/*
 * Draws one pill-shaped category chip for a lazy row at the given index. Comparing the chip's text
 * with selectedCategory picks its fill, text color, elevation and font weight, and a tap passes
 * the category to onSelectCategory.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrotix.app.ui.theme.orangePrimary

private class CategoryFilterRowItem(
    private val items: List<String>,
    private val selectedCategory: String,
    private val onSelectCategory: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // This is plain string equality, so repeated names in items would all show as selected.
        val isSelected = category == selectedCategory
        Surface(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .clickable { onSelectCategory(category) },
            shape = RoundedCornerShape(20.dp),
            color = if (isSelected) orangePrimary else Color(0xFF1C2030),
            contentColor = if (isSelected) Color.White else Color(0xFFB0B5C6),
            tonalElevation = if (isSelected) 4.dp else 0.dp
        ) {
            Text(
                text = category,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp),
                fontSize = 12.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                maxLines = 1
            )
        }
    }
}
