/*
 * Casts its argument to UserAddonCatalogBundle and returns what the HomeScreen function computes
 * from it. It captures nothing.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.UserAddonCatalogBundle

class ScreensKtExternalSyntheticLambda70 : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return `HomeScreen$lambda$22$lambda$8`(value as UserAddonCatalogBundle)
    }
}
