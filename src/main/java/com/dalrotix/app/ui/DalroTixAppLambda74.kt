/*
 * Wraps a SeriesItem callback and a Compose state as a one-argument function. Each call passes
 * both, plus the given item, to DalroTixAppHost.lambda74.
 */
package com.dalrotix.app.ui

class DalroTixAppLambda74(
    private val function: (com.dalrotix.app.data.model.SeriesItem)  -> kotlin.Unit,
    private val state: androidx.compose.runtime.MutableState<*>
) : (com.dalrotix.app.data.model.SeriesItem) -> kotlin.Unit {
    override fun invoke(p1: com.dalrotix.app.data.model.SeriesItem) {
        return DalroTixAppHost.lambda74(function, state, p1)
    }
}
