/*
 * Reports no content type: it reads items[index], so an invalid index throws, then returns null.
 */
package com.dalrotix.app.ui.screens

class ShelfItemsContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
