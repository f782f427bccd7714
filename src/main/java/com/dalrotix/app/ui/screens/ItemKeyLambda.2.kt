package com.dalrotix.app.ui.screens

// Chave de cada item da lista a partir do índice e do próprio item.
internal fun <T> itemKeyLambda(key: (index: Int, item: T) -> Any, items: List<T>): (Int) -> Any = { index ->
    key(index, items[index])
}
