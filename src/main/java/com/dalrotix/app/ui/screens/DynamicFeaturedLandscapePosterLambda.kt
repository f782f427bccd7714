/*
 * Renders a featured item's poster through Coil from a prebuilt image request.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.dalrotix.app.data.model.DynamicFeaturedItem

// Poster image filling the whole card, cropped to its bounds.
private class DynamicFeaturedLandscapePosterLambda(
    private val item: DynamicFeaturedItem,
    private val posterRequest: ImageRequest,
) {
    @Composable
    operator fun invoke() {
        // The title doubles as the image's accessibility description.
        val contentDescription = item.title
        val modifier = Modifier.fillMaxSize()
        // Crop scales the image to cover the bounds while keeping its aspect ratio and cuts off
        // the overflow, so a portrait poster in a wide box loses its top and bottom.
        val contentScale = ContentScale.Crop
        AsyncImage(
            model = posterRequest,
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = contentScale,
        )
    }
}
