/*
 * Downloads the disabled-sources blocklist as raw text, returning an empty string when the request
 * yields null.
 */
package com.dalrotix.app.data.api

/**
 * Busca fontes desativadas (blocklist dinâmica).
 */
suspend fun fetchDisabledSourcesJson(): String {
    val url = "https://tv-sources.example/fontes-desativadas.json"
    // The inner return exits with the fetched text; a null result falls through to the empty
    // string.
    return ReiDosCanaisApiService.executeGet(url)?.let { text ->
        return text
    } ?: ""
}
