package com.dalrotix.app.ui.screens

class StreamTabsContentTypeLambda(
    val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? {
        // No content type; the lookup still checks the index
        items[index]
        // Null gives every tab the same content type.
        return null
    }
}
