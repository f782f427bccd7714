package com.dalrotix.app.ui.screens

private class EpisodeSheetItemContentType(
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Items have no content type; the lookup only checks the index.
        items[index]
        // Always null, so every item shares one content type.
        return null
    }
}
