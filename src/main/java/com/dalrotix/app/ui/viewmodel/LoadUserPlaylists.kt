package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.Playlist

// Leaves out playlists whose ids carry the global addon or global M3U prefix.
suspend fun DalroTixViewModel.loadUserPlaylists(): List<Playlist> {
    val db = db
    // Prefix checks are case-sensitive; every other id, including an empty one, is kept.
    return db.playlistDao().getAllPlaylists().filter { p ->
        !p.id.startsWith("global_addon_") && !p.id.startsWith("global_m3u_")
    }
}
