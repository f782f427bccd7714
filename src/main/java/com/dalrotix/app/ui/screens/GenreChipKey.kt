/*
 * Turns a two-argument (index, genre) key function into the index-only form that lazy lists take.
 */
package com.dalrotix.app.ui.screens

class GenreChipKey(private val key: Function2<Int, String, Any>, private val items: List<String>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
