/*
 * Defines the app's fixed navigation destinations, each pairing a Portuguese display label with a
 * Material icon. Code that walks the entries gets them in declaration order, so reordering the
 * constants changes that order.
 */
package com.dalrotix.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The constant names and titles do not always match: PLAYLISTS is shown as "Extensões" with an
 * extension icon.
 */
enum class AppNavTab(val title: String, val icon: ImageVector) {
    HOME("Início", Icons.Default.Home),
    CATALOG("Catálogo", Icons.Default.Explore),
    LIVE("TV ao Vivo", Icons.Default.Tv),
    MOVIES("Filmes", Icons.Default.Movie),
    SERIES("Séries", Icons.Default.VideoLibrary),
    FAVORITES("Favoritos", Icons.Default.Favorite),
    PLAYLISTS("Extensões", Icons.Default.Extension),
    PROFILE("Perfil", Icons.Default.Person),
    /**
     * Ordinals follow declaration order, so a new constant added here gets the highest ordinal.
     */
    SETTINGS("Ajustes", Icons.Default.Settings)
}
