/*
 * Wraps an existing MovieItem callback. Each call passes that callback and the item to
 * DalroTixAppHost.lambda88.
 */
package com.dalrotix.app.ui

class DalroTixAppLambda88(
    private val function: (com.dalrotix.app.data.model.MovieItem)  -> kotlin.Unit
) : (com.dalrotix.app.data.model.MovieItem) -> kotlin.Unit {
    override fun invoke(p1: com.dalrotix.app.data.model.MovieItem) {
        return DalroTixAppHost.lambda88(function, p1)
    }
}
