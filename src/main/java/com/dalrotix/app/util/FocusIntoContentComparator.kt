/*
 * Orders triples by their numeric second value in truncated bands of 48, so 10 and 47 tie while 50
 * sorts after both.
 */
package com.dalrotix.app.util

import java.util.Comparator
import kotlin.comparisons.compareValues

class FocusIntoContentComparator<T> : Comparator<T?> {
    override fun compare(a: T?, b: T?): Int {
        val ra = ((a as Triple<*, Number, *>).second.toFloat() / 48f).toInt()
        val rb = ((b as Triple<*, Number, *>).second.toFloat() / 48f).toInt()
        return compareValues(ra, rb)
    }
}
