/*
 * Applies an item key function to items[index], giving one key per index.
 */
package com.dalrotix.app.ui.screens

private class CategoryFilterRowKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
