/*
 * Adapts a two-argument key function into a per-index key lookup over items.
 */
package com.dalrotix.app.ui.screens

class KeyedItemLambda(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
                override fun invoke(index: Int): Any = key(index, items[index])
            }
