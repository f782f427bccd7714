/*
 * Draws a one-line failover notice: a small orange indicator followed by the notice text in a
 * padded row. Both state holders are read during composition, so a change to either recomposes the
 * row, and the playback state value picks between a spinner and a static sync icon.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Implements a composable function type, so an instance can be invoked like a lambda, as
 * FailoverNoticeSurface does.
 */
internal class FailoverNoticeContent(
    private val playbackState: MutableIntState,
    private val failoverNoticeText: MutableState<String>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // State 2 is buffering: show a spinner instead of the sync icon
            if (playbackState.intValue == 2) {
                CircularProgressIndicator(
                    modifier = Modifier.size(15.dp),
                    color = Color(0xFFFF6600),
                    strokeWidth = 2.dp,
                )
            } else {
                // With no content description, accessibility services skip the icon and rely on
                // the text beside it.
                Icon(
                    imageVector = Icons.Default.Sync,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Color(0xFFFF6600),
                )
            }
            // The text is held to one line, so a long notice is cut with an ellipsis instead of
            // making the row taller.
            Text(
                text = failoverNoticeText.value.orEmpty(),
                color = Color(0xFFF1F5F9),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
