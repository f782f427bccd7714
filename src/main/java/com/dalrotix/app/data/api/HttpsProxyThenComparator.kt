/*
 * Orders stream entries by the base comparator and, only when it reports a tie, puts entries whose
 * isHttpsProxy is true ahead of false ones.
 */
package com.dalrotix.app.data.api

import kotlin.comparisons.compareValues

class HttpsProxyThenComparator(
        private val base: Comparator<RawStreamEntry>
    ) : Comparator<RawStreamEntry> {
        override fun compare(a: RawStreamEntry, b: RawStreamEntry): Int {
            val primary = base.compare(a, b)
            if (primary != 0) return primary
            return compareValues(b.isHttpsProxy, a.isHttpsProxy)
        }
    }
