/*
 * Gives each stream list item its key by calling key(index, items[index]).
 */
package com.dalrotix.app.ui.screens

class StreamListKeyLambda(
    val key: Function2<Int, Any, Any>,
    val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any = key(index, items[index])
}
