package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

// Groups non-TMDB movies by trimmed category, keeping first-seen order
internal fun List<MovieItem>.groupLocalCategories(): LinkedHashMap<String, MutableList<MovieItem>> {
    return this.filterNot { item -> item.id.startsWith("tmdb_") }.groupByTo(LinkedHashMap()) { item ->
        val cat = item.category.trim()
        // Blank or whitespace-only categories all fall into one shared group.
        if (cat.isNotBlank()) cat else "Filmes IPTV"
    }
}
