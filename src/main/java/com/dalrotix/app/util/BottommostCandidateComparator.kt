/*
 * Orders pairs by their Float second value, largest first, by swapping the arguments to
 * compareValues.
 */
package com.dalrotix.app.util

import java.util.Comparator
import kotlin.comparisons.compareValues

class BottommostCandidateComparator<T> : Comparator<T?> {
    override fun compare(a: T?, b: T?): Int =
        compareValues((b as Pair<*, Float>).second, (a as Pair<*, Float>).second)
}
