/*
 * Defines the five settings tabs. Each constant pairs a Portuguese label with a Material icon, and
 * ordinals follow declaration order, from AUDIO at 0 to PERFORMANCE at 4.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.ui.graphics.vector.ImageVector

internal enum class SettingsTab(val label: String, val icon: ImageVector) {
    AUDIO("Áudio", Icons.Default.GraphicEq),
    SUBTITLES("Legendas", Icons.Default.Subtitles),
    IMAGE("Imagem", Icons.Default.AspectRatio),
    PLAYBACK("Reprodução", Icons.Default.Speed),
    PERFORMANCE("Desempenho", Icons.Default.Memory)
}
