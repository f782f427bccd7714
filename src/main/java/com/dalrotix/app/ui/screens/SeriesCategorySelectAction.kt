package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SeriesCategorySelectAction(
    private val key: String,
    private val state: MutableState<Any?>
) : () -> Any? {
    /**
     * Delegates to selectCategoryLambda and returns whatever it produces, unchanged.
     */
    override fun invoke(): Any? {
        return SeriesCategoryRowActions.selectCategoryLambda(key, state)
    }
}
