/*
 * Index-free key function that always returns null.
 */
package com.dalrotix.app.ui.screens

internal object PlaylistItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
