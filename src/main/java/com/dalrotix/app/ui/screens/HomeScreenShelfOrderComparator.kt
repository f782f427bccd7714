/*
 * Sorts shelf entries by the rank orderMap holds for each id, lowest first.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.NormalizedCatalogEntry

/**
 * Each T is cast to NormalizedCatalogEntry, so any other element type throws ClassCastException.
 */
class HomeScreenShelfOrderComparator<T>(
    private val orderMap: Map<String, Int>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Entries without an explicit order are ranked as 99.
        return compareValues(
            orderMap[(a as NormalizedCatalogEntry).id] ?: 99,
            orderMap[(b as NormalizedCatalogEntry).id] ?: 99
        )
    }
}
