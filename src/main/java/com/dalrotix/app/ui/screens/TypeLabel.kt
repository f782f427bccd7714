/*
 * Renders the short badge text for a history item's content type in bold white, slightly larger in
 * D-pad mode.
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
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HistoryItem

internal class TypeLabel(
    private val item: HistoryItem,
    private val isDpadMode: MutableState<Boolean>,
) {

    @Composable
    fun Label() {
            Text(
                text = when (item.type) {
                    ContentType.LIVE -> "LIVE"
                    ContentType.MOVIE -> "FILME"
                    ContentType.SERIES -> "SÉRIE"
                },
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                fontSize = if (isDpadMode.value) 9.sp else 8.5.sp,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp,
            )
    }
}
