package com.dalrotix.app.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * Every tab gets the same null content type, so all share one type.
 */
class StreamTabTypeLambda(
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    // Items have no content type; the lookup still checks the index.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
