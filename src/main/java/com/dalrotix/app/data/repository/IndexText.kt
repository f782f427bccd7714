/*
 * Fetches the catalog text for letra and returns it paired with letra; the text may be null.
 */
package com.dalrotix.app.data.repository

internal suspend fun indexText(letra: String): Pair<String, String?> {
                        val url = "https://vod-catalog.example/series-$letra.txt"
                        return letra to SaimoVodProvider.fetchCatalogText(url, 3_800)
                    }
