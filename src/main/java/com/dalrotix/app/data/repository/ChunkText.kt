/*
 * Builds a series catalog URL from letra and pedaco, then returns whatever
 * SaimoVodProvider.fetchCatalogText yields, possibly null.
 */
package com.dalrotix.app.data.repository

internal suspend fun chunkText(letra: String, pedaco: String): String? {
                    val url = "https://vod-catalog.example/series-$letra-$pedaco.txt"
                    return SaimoVodProvider.fetchCatalogText(url, 4_500)
                }
