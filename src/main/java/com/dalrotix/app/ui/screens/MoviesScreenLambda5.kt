/*
 * Turns an index and a title into a chip list item key via chipItemKey.
 */
package com.dalrotix.app.ui.screens

class MoviesScreenLambda5 : Function2<Int, String, Any?> {
    override fun invoke(index: Int, title: String): Any? {
        return chipItemKey(index, title)
    }
}
