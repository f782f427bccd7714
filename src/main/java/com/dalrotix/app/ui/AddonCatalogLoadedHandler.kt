/*
 * Adapts a one-argument callback so each loaded UserAddonCatalogBundle goes, with the held
 * MutableState, to RenderHomeScreenContent.onAddonCatalogLoaded.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

import com.dalrotix.app.data.repository.UserAddonCatalogBundle

class AddonCatalogLoadedHandler(private val state: MutableState<Any?>) :
    Function1<UserAddonCatalogBundle, Unit> {
    override fun invoke(p1: UserAddonCatalogBundle) {
        RenderHomeScreenContent.onAddonCatalogLoaded(state, p1)
    }
}
