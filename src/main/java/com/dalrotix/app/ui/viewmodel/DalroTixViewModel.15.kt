package com.dalrotix.app.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.api.XtreamApiClient
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import com.dalrotix.app.util.StreamResolver
import kotlin.text.Regex
import kotlin.text.RegexOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DalroTixViewModel(application: Application) : AndroidViewModel(application) {

    fun renamePlaylist(playlistId: String, newName: String) {
        // Global playlists keep their names, and the call does nothing for them.
        if (playlistId.startsWith("global_addon_") || playlistId.startsWith("global_m3u_")) return
        viewModelScope.launch {
            database.playlistDao().rename(playlistId, newName)
            refreshPlaylists()
        }
    }

    fun updatePlaylist(playlistId: String, onComplete: () -> Unit = {}) {
        // Global addon playlists are not refreshed here, but onComplete still runs so the caller's
        // flow continues.
        if (playlistId.startsWith("global_addon_")) {
            onComplete()
            return
        }
        if (playlistId.startsWith("global_m3u_")) {
            viewModelScope.launch {
                setLoading(true)
                setErrorMessage(null)
                try {
                    val updated = GlobalAddonSyncManager.refreshGlobalM3uPlaylist(getApplication(), playlistId)
                    if (!updated) {
                        setErrorMessage("Não foi possível atualizar a Lista M3U Global agora.")
                    }
                    refreshPlaylists()
                    val activeId = getActivePlaylistId() ?: playlistId
                    selectPlaylist(activeId)
                    // onComplete runs even when the refresh reported false, but never after an
                    // exception.
                    onComplete()
                } catch (e: Throwable) {
                    setErrorMessage("Erro ao atualizar Lista M3U Global: ${e.localizedMessage ?: e.message}")
                } finally {
                    setLoading(false)
                }
            }
            return
        }
        viewModelScope.launch {
            // A playlist that no longer exists ends silently: the loading state is not changed and
            // onComplete is never called.
            val playlist = withContext(Dispatchers.IO) { database.playlistDao().getPlaylistById(playlistId) } ?: return@launch
            setLoading(true)
            setErrorMessage(null)
            try {
                if (playlist.type == PlaylistType.ADDON_JSON) {
                    val addonUrl = playlist.url ?: StreamResolver.getActiveAddonUrl(getApplication())
                    val cleanUrl = addonUrl?.trim()?.replace(Regex("^stremio://", RegexOption.IGNORE_CASE), "https://")
                    StreamResolver.saveActiveAddonUrl(getApplication(), cleanUrl)
                    withContext(Dispatchers.IO) { applyAddonPlaylistUpdate(cleanUrl, playlistId, playlist) }
                } else if (playlist.type == PlaylistType.M3U) {
                    val source = playlist.url ?: throw Exception("URL/Arquivo vazio para esta playlist")
                    val parsed = withContext(Dispatchers.IO) { parseM3uPlaylist(source, playlistId) }
                    withContext(Dispatchers.IO) { applyM3uPlaylistUpdate(playlistId, parsed, playlist) }
                } else {
                    val url = playlist.serverUrl ?: throw Exception("URL do servidor vazia")
                    val user = playlist.username ?: ""
                    val pass = playlist.password ?: ""
                    val api = XtreamApiClient(url, user, pass)
                    // Credentials are checked before the catalog fetch, so a failed login shows
                    // the server's message and nothing is replaced.
                    val authRes = api.testConnection()
                    if (!authRes.success) throw Exception(authRes.message)
                    
                    val (categories, channels, epg) = withContext(Dispatchers.IO) { fetchXtreamCatalog(api, playlistId) }
                    withContext(Dispatchers.IO) { applyXtreamCatalogUpdate(playlistId, categories, channels, epg, playlist) }
                }
                refreshPlaylists()
                // Reselecting reloads the visible content only when the updated playlist is the
                // active one.
                if (getActivePlaylistId() == playlistId) {
                    selectPlaylist(playlistId)
                }
                onComplete()
            } catch (e: Throwable) {
                Log.e("DalroTixViewModel", "Error updating playlist", e)
                // The class name is the last fallback, so the message is never "null".
                val msg = e.localizedMessage ?: e.message ?: e.javaClass.simpleName
                setErrorMessage("Erro ao atualizar playlist: $msg")
            } finally {
                setLoading(false)
            }
        }
    }

    fun removeHistoryItem(item: HistoryItem) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The row itself, then any other rows of the same stream.
                database.historyDao().deleteHistoryById(item.id)
                database.historyDao().deleteHistoryByStreamUrl(item.streamUrl)
            }
            refreshHistory()
        }
    }

    fun removeHistoryByStreamUrl(streamUrl: String) {
        viewModelScope.launch {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { database.historyDao().deleteHistoryByStreamUrl(streamUrl) }
            refreshHistory()
        }
    }
}
