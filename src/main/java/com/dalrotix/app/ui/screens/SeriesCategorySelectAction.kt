/*
 * Stores the key in the given untyped state when invoked, then returns Unit as its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SeriesCategorySelectAction(
    private val key: String,
    private val state: MutableState<Any?>
) : () -> Any? {
    /** Selects the category [key]. */
    override fun invoke(): Any? {
        state.value = key
        return Unit
    }
}
