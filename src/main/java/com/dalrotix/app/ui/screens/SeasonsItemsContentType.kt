package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeasonItem

/** Tipos de contenido de la LazyColumn de temporadas. */
class SeasonsItemsContentType(
    private val items: List<SeasonItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // This only checks bounds; every row gets the null content type.
        items[index]
        return null
    }
}
