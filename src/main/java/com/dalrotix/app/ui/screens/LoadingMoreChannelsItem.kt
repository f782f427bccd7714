/*
 * Draws the footer of a paged channel list as a spinner with a loaded-of-total count, and asks for
 * the next page. onLoadMore runs both when the row is tapped and on its own whenever the number of
 * paged channels changes.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.ui.theme.orangePrimary

internal class LoadingMoreChannelsItem(
    private val pagedChannels: List<LiveChannel>,
    private val onLoadMore: () -> Unit,
    private val totalChannelsCount: Int
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Disparar automaticamente o próximo pacote conforme a lista final cresce.
        LaunchedEffect(pagedChannels.size) {
            // The effect runs on first composition and again only when pagedChannels.size changes,
            // so a load that adds no channels triggers no further automatic call. A tap can still
            // call onLoadMore while an earlier request is pending.
            onLoadMore()
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onLoadMore() }
                .padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = orangePrimary,
                strokeWidth = 2.dp
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = "Carregando mais canais (${pagedChannels.size} de $totalChannelsCount)...",
                color = Color(0xFF9CA3AF),
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
