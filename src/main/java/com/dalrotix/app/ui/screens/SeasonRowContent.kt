/*
 * Draws one season row: the title takes the spare width and ends in an ellipsis, and an episode
 * count follows it. Focus outranks selection when choosing colors and weights. The count uses a
 * short wording on focused or selected rows and a long wording otherwise.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun SeasonRowContent(
    isSelected: Boolean,
    seasonTitle: String,
    epCount: Int,
    isSeasonFocused: MutableState<Boolean>
) {
    // The focus value is read once so the whole row uses the same value. Reading the MutableState
    // here also makes the row recompose when focus changes.
    val focused = isSeasonFocused.value
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Because of weight(1f), a long title shrinks and ellipsizes instead of pushing the count
        // out of the row.
        Text(
            text = seasonTitle,
            modifier = Modifier.weight(1f),
            color = if (focused) Color(0xFF0A0C13) else if (isSelected) Color.White else Color(0xFFB8C1D6),
            fontSize = 15.sp,
            fontWeight = if (focused || isSelected) FontWeight.ExtraBold else FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        if (focused || isSelected) {
            // In the short form a zero count hides both the spacer and the label, while the long
            // form below still shows "0 episódios".
            if (epCount > 0) {
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = if (epCount == 1) "1 ep" else "$epCount eps",
                    color = if (focused) Color(0xFF334155) else Color(0xFFE2E8F0),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
            }
        } else {
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = if (epCount == 1) "1 episódio" else "$epCount episódios",
                color = Color(0xFF94A3B8),
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )
        }
    }
}
