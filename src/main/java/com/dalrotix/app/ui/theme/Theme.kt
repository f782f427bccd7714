/*
 * Defines a fixed color palette and maps it onto a Material 3 dark color scheme, which the theme
 * composable passes to MaterialTheme for all the content it wraps.
 */
package com.dalrotix.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val OrangePrimary = Color(0xFFFF6600)
val OrangeSecondary = Color(0xFFFF8533)
val DarkBackground = Color(0xFF090A0F)
val DarkSurface = Color(0xFF11131B)
val DarkSurfaceVariant = Color(0xFF1A1D28)
val TextPrimary = Color(0xFFF3F4F6)
val TextSecondary = Color(0xFF9CA3AF)
val AccentRed = Color(0xFFEF4444)
val AccentAmber = Color(0xFFF59E0B)

/**
 * Each on-role sets the color drawn on top of its paired fill, so white goes on the orange primary
 * and black on the amber secondary; roles not named here keep the darkColorScheme defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = OrangePrimary,
    onPrimary = Color.White,
    primaryContainer = OrangeSecondary,
    onPrimaryContainer = Color.White,
    secondary = AccentAmber,
    onSecondary = Color.Black,
    background = DarkBackground,
    onBackground = TextPrimary,
    surface = DarkSurface,
    onSurface = TextPrimary,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = TextSecondary,
    error = AccentRed,
    onError = Color.White,
)

// The app always uses the dark scheme; darkTheme is accepted but not consulted.
@Composable
fun DalroTixTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        content = content
    )
}
