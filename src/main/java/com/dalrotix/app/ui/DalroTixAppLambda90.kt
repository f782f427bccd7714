/*
 * Wraps an existing SeriesItem callback. Each call passes that callback and the item to
 * DalroTixAppHost.lambda90.
 */
package com.dalrotix.app.ui

class DalroTixAppLambda90(
    private val function: (com.dalrotix.app.data.model.SeriesItem)  -> kotlin.Unit
) : (com.dalrotix.app.data.model.SeriesItem) -> kotlin.Unit {
    override fun invoke(p1: com.dalrotix.app.data.model.SeriesItem) {
        return DalroTixAppHost.lambda90(function, p1)
    }
}
