package com.dalrotix.app.ui.screens

// Tipo de conteúdo padrão: acessa o item, mas não define tipo.
internal fun <T> itemContentTypeLambda(items: List<T>): (Int) -> Any? = { index ->
    items[index]
    null
}
