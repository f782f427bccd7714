/*
 * Binds a DetailsStreamsUiState and a one-argument callback so that, given a LazyListScope,
 * streamsListContent receives all three and its result is returned.
 */
package com.dalrotix.app.ui.components

import androidx.compose.foundation.lazy.LazyListScope

import com.dalrotix.app.ui.viewmodel.DetailsStreamsUiState

class StreamsSectionKtExternalSyntheticLambda2(
    @JvmField val state: DetailsStreamsUiState,
    @JvmField val callback: Function1<*, *>
) : (LazyListScope) -> Any? {

    override fun invoke(scope: LazyListScope): Any? {
        return streamsListContent(this.state, this.callback, scope)
    }
}
