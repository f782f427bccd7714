/*
 * Captures the open flat indices and the grid index map, and passes both to movieOpenGridPos on
 * each call.
 */
package com.dalrotix.app.ui.screens

class MoviesScreenLambda10(
    val openFlatIndices: List<*>,
    val gridIndices: Map<*, *>,
) : Function0<Any?> {
    override fun invoke(): Any? {
        return movieOpenGridPos(openFlatIndices, gridIndices)
    }
}
