/*
 * Groups stream entries by their name for Grouping operations, creating a new source iterator each
 * time one is requested.
 */
package com.dalrotix.app.data.api

import kotlin.collections.Grouping

class StreamNameGrouping(private val source: Iterable<RawStreamEntry>) : Grouping<RawStreamEntry, String> {
        override fun sourceIterator(): Iterator<RawStreamEntry> = source.iterator()
        override fun keyOf(element: RawStreamEntry): String = element.name
    }
