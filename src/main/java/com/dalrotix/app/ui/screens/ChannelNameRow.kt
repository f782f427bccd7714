/*
 * Composable row showing a small red dot followed by the active channel's name. The name is drawn
 * in bold white 12sp text and is kept to one line.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.LiveChannel

// Red "live" dot followed by the active channel's name.
@Composable
internal fun ChannelNameRow(activeChannel: MutableState<LiveChannel?>) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 7dp box clipped to a circle forms the dot.
        Box(modifier = Modifier.size(7.dp).clip(CircleShape).background(Color(0xFFEF4444)))
        // Reading activeChannel.value during composition makes the row recompose when the channel
        // changes. A null channel shows an empty label, so the dot stays visible.
        val name = activeChannel.value?.name ?: ""
        // softWrap false with maxLines 1 and Ellipsis keeps long names on a single line, cut off
        // with an ellipsis.
        Text(
            text = name,
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}
