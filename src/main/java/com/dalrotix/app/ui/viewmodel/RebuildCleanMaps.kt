/*
 * Rebuilds movieCleanMap and seriesCleanMap from the given lists, keyed by the cleaned title from
 * SmartMatch.cleanTitle.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

fun DalroTixViewModel.rebuildCleanMaps(movies: List<MovieItem>, series: List<SeriesItem>) {
    val mNew = java.util.concurrent.ConcurrentHashMap<String, MovieItem>()
    movies.forEach { m ->
        val (cleanName, _) = com.dalrotix.app.util.SmartMatch.cleanTitle(m.name)
        // Blank cleaned names are skipped, and the first item for each cleaned name keeps its slot
        // while later ones are dropped.
        if (cleanName.isNotBlank() && !mNew.containsKey(cleanName)) mNew[cleanName] = m
    }
    // The shared map is refilled only after the new map is complete.
    movieCleanMap.clear()
    movieCleanMap.putAll(mNew)

    val sNew = java.util.concurrent.ConcurrentHashMap<String, SeriesItem>()
    series.forEach { s ->
        val (cleanName, _) = com.dalrotix.app.util.SmartMatch.cleanTitle(s.name)
        if (cleanName.isNotBlank() && !sNew.containsKey(cleanName)) sNew[cleanName] = s
    }
    seriesCleanMap.clear()
    seriesCleanMap.putAll(sNew)
}
