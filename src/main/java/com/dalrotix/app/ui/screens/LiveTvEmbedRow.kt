/*
 * Draws a horizontally scrolling row of pills, one per entry in activeEmbeds, for choosing the
 * current embed. The choice is shared through selectedEmbedIndex. A click writes the pill's index
 * there, and each pill reads intValue while it composes. So the row recomposes, and the old pill
 * loses its orange fill and bold label while the new pill gains them.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.api.ReiEmbedOption
import com.dalrotix.app.ui.theme.orangePrimary

internal class LiveTvEmbedRow(
    private val activeEmbeds: List<ReiEmbedOption>,
    private val selectedEmbedIndex: MutableIntState
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LazyRow(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Creates one item per index from 0 until size, so an empty list shows an empty row.
            items(activeEmbeds.size) { idx ->
                val emb = activeEmbeds[idx]
                val isSelected = idx == selectedEmbedIndex.intValue
                val pillShape = RoundedCornerShape(8.dp)
                val pillBg = if (isSelected) orangePrimary else Color(0xFF1A1E2E)
                // Both states use a 1dp border, so selecting a pill does not change its size. The
                // selected border matches the fill and blends into it.
                val pillBorder = if (isSelected)
                    BorderStroke(1.dp, orangePrimary)
                else
                    BorderStroke(1.dp, Color.White.copy(alpha = 0.08f))
                Surface(
                    modifier = Modifier.liveTvDpadFocusable(RoundedCornerShape(8.dp), 1.05f)
                        .clickable { selectedEmbedIndex.intValue = idx },
                    shape = pillShape,
                    color = pillBg,
                    border = pillBorder
                ) {
                    Text(
                        text = if (emb.quality.isNotBlank()) "${emb.provider} (${emb.quality})" else emb.provider,
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp)
                    )
                }
            }
        }
    }
}
