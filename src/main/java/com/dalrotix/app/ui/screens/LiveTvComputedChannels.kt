package com.dalrotix.app.ui.screens

import android.content.Context
import com.dalrotix.app.data.api.ReiDosCanaisApiService
import com.dalrotix.app.data.model.LiveChannel

/** Builds in-memory remote + local channel list and category lookup maps. */
internal fun computeLiveTvChannels(
    apiSnapshot: List<LiveChannel>,
    localSnapshot: List<LiveChannel>,
    context: Context,
): Pair<ArrayList<LiveChannel>, Triple<List<String>, Map<String, Int>, Map<String, List<LiveChannel>>>> {
    val channels = kotlin.run {
        val seenIds = HashSet<String>(apiSnapshot.size + localSnapshot.size + 16)
        val merged = ArrayList<LiveChannel>(apiSnapshot.size + localSnapshot.size)
        var k = 0
        while (k < apiSnapshot.size) {
            val ch = apiSnapshot[k]
            // API channels with a blank id or an already seen id are dropped, so the first
            // occurrence wins.
            if (ch.id.isNotBlank() &&
                !ReiDosCanaisApiService.isChannelFromDisabledAddon(context, ch) &&
                seenIds.add(ch.id)
            ) {
                merged.add(ch)
            }
            k++
        }
        var j = 0
        while (j < localSnapshot.size) {
            var ch = localSnapshot[j]
            if (!ReiDosCanaisApiService.isChannelFromDisabledAddon(context, ch)) {
                // A local channel with a blank id gets one built from its playlistId and index,
                // e.g. "m3u_7_3" at index 3.
                val base = if (ch.id.isNotBlank()) {
                    ch.id
                } else {
                    "m3u_${ch.playlistId}_$j"
                }
                // On a clash the index is appended, e.g. "abc" at index 5 becomes "abc_5".
                val finalId = if (seenIds.add(base)) base else "${base}_$j"
                val normalized = if (finalId != ch.id) ch.copy(id = finalId) else ch
                seenIds.add(normalized.id)
                merged.add(normalized)
            }
            j++
        }
        merged
    }

    val indexed = kotlin.run {
        val canonicalByLower = LinkedHashMap<String, String>()
        val countByLower = HashMap<String, Int>()
        val byLower = HashMap<String, ArrayList<LiveChannel>>()
        var i = 0
        while (i < channels.size) {
            val ch = channels[i]
            val name = ch.category.trim().ifBlank { "Geral" }.let { raw ->
                if (raw.equals("Todos os canais", ignoreCase = true) ||
                    raw.equals("Todos", ignoreCase = true)
                ) {
                    "Geral"
                } else {
                    raw
                }
            }
            val key = name.lowercase()
            // The first spelling seen becomes the display name, e.g. "News" then "NEWS" shows
            // "News" with count 2.
            if (!canonicalByLower.containsKey(key)) {
                canonicalByLower[key] = name
            }
            countByLower[key] = (countByLower[key] ?: 0) + 1
            byLower.getOrPut(key) { ArrayList<LiveChannel>() }.add(ch)
            i++
        }
        // Counts and lists are keyed by lowercase name, so a display name must be lowercased
        // before lookup.
        val sortedCategories = canonicalByLower.values.sortedWith(String.CASE_INSENSITIVE_ORDER)
        val categoryNames = ArrayList<String>(sortedCategories.size + 1)
        categoryNames.add("Todos os canais")
        categoryNames.addAll(sortedCategories)
        Triple(categoryNames.toList(), countByLower.toMap(), byLower.toMap())
    }

    return channels to indexed
}
