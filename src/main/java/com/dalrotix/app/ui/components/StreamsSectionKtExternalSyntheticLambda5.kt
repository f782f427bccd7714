/*
 * Stores every argument of a streams-section call, namely the state, tab and stream callbacks,
 * modifier, and changed and defaults masks, so recomposeStreamsSection can run again with them.
 */
package com.dalrotix.app.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.dalrotix.app.ui.viewmodel.DetailsStreamsUiState

class StreamsSectionKtExternalSyntheticLambda5(
    @JvmField val state: DetailsStreamsUiState,
    @JvmField val tabCallback: Function1<*, *>,
    @JvmField val streamCallback: Function2<*, *, *>,
    @JvmField val modifier: Modifier,
    @JvmField val changed: Int,
    @JvmField val defaults: Int
) : (Composer, Int) -> Any? {

    /**
     * The captured fields go first in their stored order, followed by the Composer and flags
     * supplied by the caller.
     */
    override fun invoke(composer: Composer, flags: Int): Any? {
        return recomposeStreamsSection(this.state, this.tabCallback, this.streamCallback, this.modifier, this.changed, this.defaults, composer, flags)
    }
}
