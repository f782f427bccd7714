/*
 * Draws a channel's logo from its URL, or the first three letters of its name in upper case when
 * there is no URL or a load has failed. A load error sets the shared failure flag through
 * LogoErrorHandler, and the next recomposition then takes the text branch.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.ui.theme.orangePrimary

internal class ChannelLogoContent(
    private val channel: LiveChannel,
    private val overlayLogoFailed: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // While overlayLogoFailed stays true, this branch is skipped on every recomposition, so a
        // failed logo is not requested again.
        val validUrl = !channel.logoUrl.isNullOrBlank() && !overlayLogoFailed.value
        if (validUrl) {
            val context = LocalContext.current
            // Keyed on URL and context, so the request is rebuilt only when the logo or context
            // changes, not on each recomposition.
            val request = remember(channel.logoUrl, context) {
                ImageRequest.Builder(context)
                    .data(channel.logoUrl)
                    .size(160)           // small decode size for the logo
                    .allowHardware(true)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .crossfade(false)
                    .build()
            }
            AsyncImage(
                model = request,
                contentDescription = channel.name,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(3.dp),
                onError = remember(overlayLogoFailed) { LogoErrorHandler(overlayLogoFailed) },
                contentScale = ContentScale.Fit
            )
        } else {
            Box(contentAlignment = Alignment.Center) {
                Text(
                    text = channel.name.take(3).uppercase(),
                    color = orangePrimary, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }

}
