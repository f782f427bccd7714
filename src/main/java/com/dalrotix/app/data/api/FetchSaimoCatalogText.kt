package com.dalrotix.app.data.api

/**
 * Baixa catalogo.txt (texto vazio em caso de falha).
 */
suspend fun fetchSaimoCatalogText(): String {
    val url = "https://tv-channels.example/catalogo.txt"
    // A null response from executeGet yields an empty string.
    return ReiDosCanaisApiService.executeGet(url)?.let { text ->
        return text
    } ?: ""
}
