package com.dalrotix.app.ui.screens

/**
 * Maps a lazy-list index to the content type of the item at that index.
 */
internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list access throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

// Tipo de conteúdo padrão: acessa o item, mas não define tipo.
internal fun <T> itemContentTypeLambda(items: List<T>): (Int) -> Any? = { index ->
    items[index]
    null
}
