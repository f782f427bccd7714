/*
 * Sorts stream entries so that those with isOnline true come before those with false.
 */
package com.dalrotix.app.data.api

import kotlin.comparisons.compareValues

class OnlineStreamDescendingComparator : Comparator<RawStreamEntry> {
        override fun compare(a: RawStreamEntry, b: RawStreamEntry): Int =
            compareValues(b.isOnline, a.isOnline)
    }
