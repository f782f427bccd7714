/*
 * Gives each stream tab its lazy-list key by applying the key function to index and item.
 */
package com.dalrotix.app.ui.screens

import kotlin.jvm.internal.Lambda

class StreamTabKeyLambda(
    private val key: Function2<Int, Any?, Any?>,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(index, items[index])
}
