package com.dalrotix.app.data.api

/**
 * Baixa canais.txt (texto vazio em caso de falha).
 */
suspend fun fetchSaimoChannelsText(): String {
    val url = "https://tv-channels.example/canais.txt"
    // A null response from executeGet yields an empty string.
    return ReiDosCanaisApiService.executeGet(url)?.let { text ->
        return text
    } ?: ""
}
