package com.dalrotix.app.ui.viewmodel

import android.app.Application
import com.dalrotix.app.data.api.ReiDosCanaisApiService
import com.dalrotix.app.util.StreamResolver
import java.io.File

internal suspend fun DalroTixViewModel.deletePlaylistRecords(id: String) {
    val playlist = db.playlistDao().getPlaylistById(id)
    // Remove a cópia local de arquivos M3U importados.
    playlist?.url?.let { maybeUrl ->
        if (maybeUrl.startsWith("file:", ignoreCase = true)) {
            // Errors from a malformed URI or a failed delete are swallowed, so the database
            // records below are still removed.
            runCatching {
                val file = File(java.net.URI(maybeUrl))
                // Só apaga se o arquivo realmente estiver no nosso diretório de importação.
                if (file.exists() && file.absolutePath.contains("m3u_playlists")) {
                    file.delete()
                }
            }
        }
    }
    db.playlistDao().deletePlaylistById(id)
    db.liveChannelDao().deleteChannelsForPlaylist(id)
    db.movieDao().deleteMoviesForPlaylist(id)
    db.seriesDao().deleteSeriesForPlaylist(id)

    // Recalcula o endereço do addon ativo com base nas playlists restantes.
    val remainingAddonUrl = db.playlistDao().getAllPlaylists()
        .firstOrNull { it.type == com.dalrotix.app.data.model.PlaylistType.ADDON_JSON && !it.url.isNullOrBlank() }
        ?.url
    // Runs after the row is deleted, so the removed playlist can't be chosen. Null is saved when
    // no addon playlist with a URL remains.
    StreamResolver.saveActiveAddonUrl(getApplication<Application>(), remainingAddonUrl)

    // Se a playlist removida era um addon, limpa o cache e recarrega em segundo plano.
    if (playlist?.type == com.dalrotix.app.data.model.PlaylistType.ADDON_JSON) {
        ReiDosCanaisApiService.clearCache(getApplication<Application>())
        ReiDosCanaisApiService.preloadInBackground(getApplication<Application>())
    }
}
