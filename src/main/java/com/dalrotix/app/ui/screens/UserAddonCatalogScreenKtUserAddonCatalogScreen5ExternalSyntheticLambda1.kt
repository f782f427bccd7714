/*
 * Bundles a software keyboard controller and two mutable states into a keyboard-action handler. On
 * invoke it forwards all three, plus the scope, to DiscoverCategorySearchBar$lambda$10$lambda$9.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

class UserAddonCatalogScreenKtUserAddonCatalogScreen5ExternalSyntheticLambda1(
    softwareKeyboardController: SoftwareKeyboardController,
    firstState: MutableState<*>,
    secondState: MutableState<*>
) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: SoftwareKeyboardController = softwareKeyboardController
    @JvmField
    val `f$1`: MutableState<*> = firstState
    @JvmField
    val `f$2`: MutableState<*> = secondState

    override fun invoke(obj: Any?): Any? {
        // The argument must be a KeyboardActionScope; any other type throws ClassCastException.
        return UserAddonCatalogScreenKtUserAddonCatalogScreen5.`DiscoverCategorySearchBar$lambda$10$lambda$9`(this.`f$0`, this.`f$1`, this.`f$2`, obj as KeyboardActionScope)
    }
}
