/*
 * Fetches text from one fixed catalog URL through SaimoVodProvider.fetchCatalogText; the result
 * may be null.
 */
package com.dalrotix.app.data.repository

internal suspend fun doramaText(): String? {
                    val url = "https://vod-catalog.example/redeflix/links-doramas.txt"
                    return SaimoVodProvider.fetchCatalogText(url, 3_800)
                }
