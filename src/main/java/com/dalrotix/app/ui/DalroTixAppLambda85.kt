/*
 * Keeps one measured Placeable. When invoked with a PlacementScope, it passes both to
 * DalroTixAppHost.lambda85.
 */
package com.dalrotix.app.ui

class DalroTixAppLambda85(
    private val placeable: androidx.compose.ui.layout.Placeable
) : (androidx.compose.ui.layout.Placeable.PlacementScope) -> kotlin.Unit {
    override fun invoke(p1: androidx.compose.ui.layout.Placeable.PlacementScope) {
        return DalroTixAppHost.lambda85(placeable, p1)
    }
}
