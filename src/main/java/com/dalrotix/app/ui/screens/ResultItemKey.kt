/*
 * Turns a key function over index and item into an index-only key lookup.
 */
package com.dalrotix.app.ui.screens

class ResultItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
