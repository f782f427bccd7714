/*
 * Composes the text of one category chip. It picks colour and weight from whether the chip is
 * selected, and size and padding from TV mode. Because it reads isTvMode.value while composing,
 * toggling TV mode recomposes the label with the new sizes.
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

// Label of a category filter chip.
internal class GlobalSearchChip(
    private val isSelected: Boolean,
    private val label: String,
    private val isTvMode: MutableState<Boolean>
) {
  @Composable
  fun invoke() {
    // Black marks the selected chip; every other chip uses a light grey-blue.
    val color = if (isSelected) Color.Black else Color(0xFFE2E8F0)
    val fontSize = if (isTvMode.value) 13.sp else 12.sp
    val weight = if (isSelected) FontWeight.Bold else FontWeight.SemiBold
    // TV mode raises the padding from 12 by 6 dp to 14 by 7 dp, and maxLines 1 keeps long category
    // names on one line.
    Text(label, modifier=Modifier.padding(horizontal=(if (isTvMode.value) 14 else 12).dp, vertical=(if (isTvMode.value) 7 else 6).dp), color=color, fontSize=fontSize, fontWeight=weight, maxLines=1)
  }
}
