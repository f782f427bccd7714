/*
 * Adapts requestFocusOnSearchDone to the keyboard-action function type. The nullable success state
 * and two focus requesters are fixed at construction, then forwarded with the scope, in that
 * order, on each call.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.ui.viewmodel.CatalogUiState

private class KeyboardDoneLambda(
    private val success: CatalogUiState.Success?,
    private val primaryRequester: FocusRequester,
    private val secondaryRequester: FocusRequester,
) : Function1<KeyboardActionScope, Unit> {
    override fun invoke(scope: KeyboardActionScope) {
        com.dalrotix.app.ui.screens.requestFocusOnSearchDone(
            success,
            primaryRequester,
            secondaryRequester,
            scope
        )
    }
}
