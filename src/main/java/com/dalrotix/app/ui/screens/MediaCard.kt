package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Carousel card size constants.
val TV_CAROUSEL_VERTICAL_WIDTH: Dp = 140.dp
val TV_CAROUSEL_HORIZONTAL_WIDTH: Dp = 360.dp
val TV_CAROUSEL_IMAGE_HEIGHT: Dp = 202.dp

// Works out the carousel card width from the screen width.
@Composable
fun rememberCarouselCardWidth(vertical: Boolean): Dp =
    LocalConfiguration.current.screenWidthDp.let { screenWidthDp ->
        remember(vertical, screenWidthDp) {
            // Vertical cards always get the fixed width, whatever the screen size.
            when {
                // On screens under 600dp, 400dp gives 360/3.35 ≈ 107.5dp; widths below 280dp floor
                // at 240/3.35 ≈ 71.6dp.
                !vertical && screenWidthDp < 600 ->
                    ((screenWidthDp - 40).coerceAtLeast(240) / 3.35f).dp
                vertical -> TV_CAROUSEL_VERTICAL_WIDTH
                else -> 136.dp
            }
        }
    }
