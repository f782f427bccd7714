/*
 * Groups series into category buckets in first-seen order and drops ids starting with tmdb_.
 * Categories are trimmed, and blank ones go to Séries IPTV, so " Drama" and "Drama" share one
 * bucket.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeriesItem

internal fun groupSeriesByCategory(snapshot: List<SeriesItem>): LinkedHashMap<String, MutableList<SeriesItem>> {
    val map = LinkedHashMap<String, MutableList<SeriesItem>>()
    for (item in snapshot) {
        // Pular qualquer item TMDB (IDs gerados localmente começam com "tmdb_")
        if (item.id.startsWith("tmdb_")) continue
        val key = item.category.trim().ifBlank { "Séries IPTV" }
        map.getOrPut(key) { mutableListOf() }.add(item)
    }
    return map
}
