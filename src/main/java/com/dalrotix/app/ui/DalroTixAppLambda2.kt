/*
 * Captures what moveFocusToContent takes: a Boolean flag, the focus registry, a FocusRequester, a
 * CoroutineScope and a FocusManager.
 */
package com.dalrotix.app.ui

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.util.TvContentFocusRegistry

import kotlinx.coroutines.CoroutineScope

public class DalroTixAppLambda2(
    private val enabled: Boolean,
    private val registry: TvContentFocusRegistry,
    private val requester: FocusRequester,
    private val scope: CoroutineScope,
    private val manager: FocusManager,
) : Function0<Unit> {

    override fun invoke() {
        // All five arguments come from val fields set at construction, so every call reuses the
        // same scope, requester and manager.
        return moveFocusToContent(enabled, registry, requester, scope, manager)
    }
}
