/*
 * Binds one addon bundle to the open-catalog callback, giving a no-argument action.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.UserAddonCatalogBundle

private class OpenUserAddonCatalogAction(
    private val onOpenUserAddonCatalog: (UserAddonCatalogBundle) -> Unit,
    private val matchedAddonBundle: UserAddonCatalogBundle
) : () -> Unit {
    override fun invoke() {
        onOpenUserAddonCatalog(matchedAddonBundle)
    }
}
