/*
 * Orders stream entries by the base comparator and breaks ties by putting entries whose isM3u8 is
 * true first.
 */
package com.dalrotix.app.data.api

import kotlin.comparisons.compareValues

class M3u8ThenComparator(
        private val base: Comparator<RawStreamEntry>
    ) : Comparator<RawStreamEntry> {
        override fun compare(a: RawStreamEntry, b: RawStreamEntry): Int {
            val primary = base.compare(a, b)
            if (primary != 0) return primary
            return compareValues(b.isM3u8, a.isM3u8)
        }
    }
