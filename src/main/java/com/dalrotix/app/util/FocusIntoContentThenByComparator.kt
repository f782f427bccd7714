/*
 * Uses the wrapped comparator first and, only on a tie, compares the triples' third values, where
 * compareValues puts null before any value.
 */
package com.dalrotix.app.util

import java.util.Comparator
import kotlin.comparisons.compareValues

class FocusIntoContentThenByComparator<T>(
    private val thenByComparator: Comparator<T?>
) : Comparator<T?> {
    override fun compare(a: T?, b: T?): Int {
        val primary = thenByComparator.compare(a, b)
        return if (primary != 0) primary
        else compareValues(
            (a as Triple<*, *, *>).third as Comparable<*>?,
            (b as Triple<*, *, *>).third as Comparable<*>?
        )
    }
}
