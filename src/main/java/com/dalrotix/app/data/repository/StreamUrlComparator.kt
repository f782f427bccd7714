package com.dalrotix.app.data.repository

import com.dalrotix.app.data.model.MediaStreamItem

class StreamUrlComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val k1 = if ((o1 as MediaStreamItem).streamUrl.startsWith("https://", true)) 0 else 1
        val k2 = if ((o2 as MediaStreamItem).streamUrl.startsWith("https://", true)) 0 else 1
        return compareValues(k1, k2)
    }
}
