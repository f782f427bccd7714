/*
 * Orders by the base comparator and breaks only its ties, putting items whose audio contains
 * "Dublado" in any case first; elements must be MediaStreamItem or the cast throws.
 */
package com.dalrotix.app.data.repository

import com.dalrotix.app.data.model.MediaStreamItem

class DubbedFirstComparator<T>(private val base: Comparator<T>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val cmp = base.compare(o1, o2)
        if (cmp != 0) return cmp
        val a1 = o1 as MediaStreamItem
        val a2 = o2 as MediaStreamItem
        val k1 = if (a1.audio.contains("Dublado", ignoreCase = true)) 0 else 1
        val k2 = if (a2.audio.contains("Dublado", ignoreCase = true)) 0 else 1
        return compareValues(k1, k2)
    }
}
