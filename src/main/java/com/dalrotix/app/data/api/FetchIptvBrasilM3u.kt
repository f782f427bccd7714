package com.dalrotix.app.data.api

/**
 * Baixa a lista M3U de canais (texto vazio em caso de falha).
 */
suspend fun fetchIptvBrasilM3u(): String {
    val url = "https://m3u-lists.example/CanaisBR03.m3u8"
    // A null response from executeGet yields an empty string.
    return ReiDosCanaisApiService.executeGet(url)?.let { text ->
        return text
    } ?: ""
}
