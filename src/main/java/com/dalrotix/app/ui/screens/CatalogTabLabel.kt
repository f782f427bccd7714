/*
 * Shows a catalog tab's name, always in white; only the font weight marks the selected tab, bold
 * when selected and medium otherwise. The padding is a little wider than on the genre chips.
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

@Composable private fun CatalogTabLabel(isSelected: Boolean, label: String) { Text(text = label, modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp), color = Color.White, fontSize = 12.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium) }
