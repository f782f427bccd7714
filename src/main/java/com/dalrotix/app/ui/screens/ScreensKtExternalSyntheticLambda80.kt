/*
 * Casts its argument to MovieItem and returns what a nested MoviesGridScreen function gives for
 * it.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

class ScreensKtExternalSyntheticLambda80 : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return `MoviesGridScreen$lambda$55$lambda$54`(value as MovieItem)
    }
}
