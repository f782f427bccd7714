/*
 * Captures nothing. Each placement call hands its PlacementScope straight to
 * DalroTixAppHost.lambda84.
 */
package com.dalrotix.app.ui

class DalroTixAppLambda84(

) : (androidx.compose.ui.layout.Placeable.PlacementScope) -> kotlin.Unit {
    override fun invoke(p1: androidx.compose.ui.layout.Placeable.PlacementScope) {
        return DalroTixAppHost.lambda84(p1)
    }
}
