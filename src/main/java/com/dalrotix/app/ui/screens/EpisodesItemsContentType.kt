package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.EpisodeItem

/** Tipos de contenido de la LazyColumn de episodios. */
class EpisodesItemsContentType(
    private val items: List<EpisodeItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // This only checks bounds; every row gets the null content type.
        items[index]
        return null
    }
}
