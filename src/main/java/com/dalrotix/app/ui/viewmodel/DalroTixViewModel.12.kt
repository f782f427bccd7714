package com.dalrotix.app.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.api.XtreamApiClient
import com.dalrotix.app.util.StreamResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DalroTixViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Adiciona uma nova playlist via API Xtream e a seleciona
     */
    fun addXtreamPlaylist(name: String, serverUrl: String, user: String, pass: String, onComplete: () -> Unit) {
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            
            try {
                // The pl_ prefix never matches the global_ prefixes that deletePlaylist refuses.
                val newId = "pl_${System.currentTimeMillis()}"
                val apiClient = XtreamApiClient(serverUrl, user, pass)
                
                // If the test fails, nothing is fetched or saved, and the server's message is
                // shown.
                val testResult = apiClient.testConnection()
                if (testResult.success) {
                    val xtreamData = withContext(Dispatchers.IO) {
                        fetchXtreamContent(apiClient, newId)
                    }

                    withContext(Dispatchers.IO) {
                        saveXtreamPlaylist(
                            newId, name, serverUrl, user, pass,
                            xtreamData.first, xtreamData.second, xtreamData.third, this@DalroTixViewModel
                        )
                    }

                    // The list is refreshed before the new id is selected.
                    refreshPlaylists()
                    selectPlaylist(newId)
                    onComplete()
                } else {
                    errorMessage = testResult.message
                }
            } catch (e: Exception) {
                errorMessage = "Erro ao importar Xtream: ${e.localizedMessage ?: "Erro de conex\u00e3o"}"
            } finally {
                isLoading = false
            }
        }
    }

    /**
     * Adiciona um add-on JSON como nova playlist
     */
    fun addAddonJsonPlaylist(name: String, addonUrl: String, onComplete: () -> Unit) {
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            
            try {
                var url = addonUrl.trim()
                url = url.replace(Regex("^stremio://", RegexOption.IGNORE_CASE), "https://")
                
                val finalName = if (name.isNotBlank()) name.trim() else "Stremio Add-on"
                val newId = "addon_${System.currentTimeMillis()}"
                
                // The add-on URL is stored as active before loadAddonPlaylist runs, so it stays
                // stored even if the load then throws.
                StreamResolver.saveActiveAddonUrl(getApplication(), url)
                
                withContext(Dispatchers.IO) {
                    loadAddonPlaylist(url, newId, finalName, this@DalroTixViewModel)
                }
                
                refreshPlaylists()
                selectPlaylist(newId)
                onComplete()
            } catch (e: Throwable) {
                Log.e("DalroTixViewModel", "Error adding Add-on JSON", e)
                errorMessage = "Erro ao adicionar Add-on JSON: ${e.localizedMessage ?: e.message}"
            } finally {
                isLoading = false
            }
        }
    }

    /**
     * Deleta uma playlist de forma assíncrona; playlists globais não são deletadas
     */
    fun deletePlaylist(playlistId: String) {
        // Ids with the global_addon_ or global_m3u_ prefix return here, before any coroutine
        // starts, so isLoading and errorMessage are left untouched.
        if (playlistId.startsWith("global_addon_") || playlistId.startsWith("global_m3u_")) return
        viewModelScope.launch {
            isLoading = true
            try {
                withContext(Dispatchers.IO) {
                    deletePlaylistFromStorage(this@DalroTixViewModel, playlistId)
                }
                removeHiddenUserAddonHomeId(playlistId)
                refreshPlaylists()
                // If the deleted playlist was active, the first remaining one becomes active; with
                // none left, all content lists are cleared.
                if (activePlaylistId == playlistId) {
                    if (playlists.isNotEmpty()) {
                        selectPlaylist(playlists.first().id)
                    } else {
                        activePlaylistId = null
                        channels.clear()
                        movies.clear()
                        seriesList.clear()
                    }
                }
            } catch (e: Exception) {
                errorMessage = "Erro ao deletar playlist: ${e.localizedMessage}"
            } finally {
                isLoading = false
            }
        }
    }

}
