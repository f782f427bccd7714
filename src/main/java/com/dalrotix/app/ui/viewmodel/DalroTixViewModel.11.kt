package com.dalrotix.app.ui.viewmodel

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DalroTixViewModel(application: Application) : AndroidViewModel(application) {

    /** Add M3U playlist */
    fun addM3UPlaylist(name: String, m3uUrl: String, onComplete: () -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            // Clears any earlier error so a stale message isn't shown during this import.
            setErrorMessage(null)
            try {
                // Generate a unique ID
                val newPlaylistId = "pl_${System.currentTimeMillis()}"
                // Parse the M3U in background
                val parseResult = withContext(Dispatchers.IO) {
                    parseM3UPlaylist(m3uUrl, newPlaylistId)
                }
                // Save the playlist in background
                withContext(Dispatchers.IO) {
                    saveM3UPlaylist(newPlaylistId, name, m3uUrl, parseResult)
                }
                // The list is refreshed before selecting, so the new id is already present when it
                // is selected.
                refreshPlaylists()
                selectPlaylist(newPlaylistId)
                onComplete()
            } catch (e: Throwable) {
                // Avoid crashing app if something goes wrong here.
                Log.e("DalroTixViewModel", "Error importing M3U", e)
                // Falls back to the class name when the throwable carries no message, so the error
                // text is never left empty.
                val msg = e.localizedMessage ?: e.message ?: e.javaClass.simpleName
                setErrorMessage("Erro ao importar M3U: $msg")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Add M3U playlist from a local file Uri.
     * The file is copied to the app's internal storage and parsed,
     * then the playlist is saved.
     */
    fun addM3UFilePlaylist(name: String, fileUri: Uri, onComplete: () -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            setErrorMessage(null)
            try {
                val appContext = getApplication<Application>()
                // Generate a unique ID
                val newPlaylistId = "pl_" + System.currentTimeMillis()

                // Prepare destination file in internal storage
                val dir = File(appContext.filesDir, "m3u_playlists")
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                // The copy is named after the playlist id, e.g. "pl_1700000000000.m3u", tying the
                // stored file to its playlist.
                val localFile = File(dir, "$newPlaylistId.m3u")

                // Copy and parse the file in background
                val parseResult = withContext(Dispatchers.IO) {
                    parseM3UFile(appContext, fileUri, localFile, newPlaylistId)
                }

                // An import counts as empty only when channels, movies and series are all zero;
                // one item of any kind is enough to save it.
                val totalItems = parseResult.channels.size +
                    parseResult.movies.size +
                    parseResult.series.size

                if (totalItems == 0) {
                    // Limpa o arquivo vazio para não poluir armazenamento interno
                    withContext(Dispatchers.IO) {
                        deleteEmptyM3UFile(localFile)
                    }
                    setErrorMessage("O arquivo selecionado não contém uma lista M3U/M3U8 válida (nenhum canal, filme ou série encontrado).")
                    // Returning from inside try still runs the finally block, so loading is
                    // cleared, while onComplete is skipped and nothing is saved.
                    return@launch
                }

                // Save the playlist in background
                withContext(Dispatchers.IO) {
                    saveM3UFile(newPlaylistId, name, localFile, parseResult)
                }

                refreshPlaylists()
                selectPlaylist(newPlaylistId)
                onComplete()
            } catch (e: Throwable) {
                // Nunca deixa o app fechar; registra e exibe a causa
                Log.e("DalroTixViewModel", "Error importing local M3U file", e)
                val msg = e.localizedMessage ?: e.message ?: e.javaClass.simpleName
                setErrorMessage("Erro ao importar arquivo M3U do dispositivo: $msg")
            } finally {
                setLoading(false)
            }
        }
    }

}
