/*
 * Adapts buildLazyList to Function1<LazyListScope, Unit>, the same type as LazyListScope.() ->
 * Unit, so it can serve as lazy list content. The nullable success state, three requesters and the
 * view model are captured at construction, so a new instance is needed to reflect a new state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.ui.viewmodel.CatalogUiState
import com.dalrotix.app.ui.viewmodel.CatalogViewModel

private class LazyContentLambda(
    private val success: CatalogUiState.Success?,
    private val primaryRequester: FocusRequester,
    private val secondaryRequester: FocusRequester,
    private val tertiaryRequester: FocusRequester,
    private val model: CatalogViewModel,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        com.dalrotix.app.ui.screens.buildLazyList(
            success,
            primaryRequester,
            secondaryRequester,
            tertiaryRequester,
            model,
            scope
        )
    }
}
