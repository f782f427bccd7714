/*
 * Draws one bold, single-line tab label whose color follows isActive; invoking the instance from
 * composable code emits the Text.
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

// Tab label text: black on the active tab, white otherwise.
internal class BrandCatalogDetailScreenTabLabel(val isActive: Boolean, val label: String) {
 /**
  * Calling the instance emits UI, so it may only be invoked from another composable function.
  */
 @Composable
 operator fun invoke() {
 val textColor = if (isActive) Color.Black else Color.White

 // With softWrap off and maxLines at 1 the label never breaks onto a second line, and 14.dp of
 // horizontal and 8.dp of vertical padding surround the text.
 Text(
 text = label,
 modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
 color = textColor,
 fontSize = 12.5.sp,
 fontWeight = FontWeight.Bold,
 softWrap = false,
 maxLines = 1,
 )
}
}
