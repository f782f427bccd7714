/*
 * Derives a list item key from an index and a title via titleItemKey.
 */
package com.dalrotix.app.ui.screens

class MoviesScreenLambda0 : Function2<Int, String, Any?> {
    override fun invoke(index: Int, title: String): Any? {
        return titleItemKey(index, title)
    }
}
