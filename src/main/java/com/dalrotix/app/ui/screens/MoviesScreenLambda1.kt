/*
 * Captures the selectedGenre state and, when invoked, passes it to clearSelectedGenre, returning
 * that call's result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class MoviesScreenLambda1(val selectedGenre: MutableState<*>) : Function0<Any?> {
    override fun invoke(): Any? {
        return clearSelectedGenre(selectedGenre)
    }
}
