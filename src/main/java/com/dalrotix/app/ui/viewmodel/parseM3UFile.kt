package com.dalrotix.app.ui.viewmodel

import android.app.Application
import android.net.Uri
import com.dalrotix.app.data.parser.M3UParseResult
import com.dalrotix.app.data.parser.M3UParser
import java.io.File
import java.io.IOException

/**
 * Overwrites file with the selected document, and a null stream from the resolver becomes an
 * IOException.
 */
suspend fun Application.parseM3UFile(uri: Uri, file: File, id: String): M3UParseResult {
    // Copy the selected document to a local file first, then parse that copy
    contentResolver.openInputStream(uri)?.use { input ->
        file.outputStream().use { output -> input.copyTo(output, 32768) }
    } ?: throw IOException("Não foi possível ler o arquivo selecionado do dispositivo.")
    // The copy stays on disk after parsing.
    return file.inputStream().use { stream -> M3UParser.parse(stream, id) }
}
