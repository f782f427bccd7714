/*
 * Receives a nullable UserAddonCatalogBundle and forwards it to DalroTixAppLambdas.lambda68,
 * placed after the captured Boolean state and the captured bundle state.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.repository.UserAddonCatalogBundle

class DalroTixAppLambda68(
    val firstState: MutableState<Boolean?>,
    val secondState: MutableState<UserAddonCatalogBundle?>
) : Function1<UserAddonCatalogBundle?, Unit> {
    override fun invoke(p1: UserAddonCatalogBundle?) = DalroTixAppLambdas.lambda68(firstState, secondState, p1)
}
