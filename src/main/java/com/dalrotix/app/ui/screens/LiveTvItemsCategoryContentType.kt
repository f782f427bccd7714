package com.dalrotix.app.ui.screens

// Content type for the category list: every row shares the same type.
class LiveTvItemsCategoryContentType(private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Throws ClassCastException for any row that is not a String, even though the value is not
        // used.
        val cat = items[index] as String
        return "dual_category_row"
    }
}
