/*
 * Hands a focus registry and a shared holder for a pending flag to seriesScreenAction7 on each
 * call. Because the holder is mutable, the callee can both read and change the flag.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.util.TvContentFocusRegistry

internal class SeriesScreenLambda15(
    private val focusRegistry: TvContentFocusRegistry,
    private val episodesFocusPending: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = seriesScreenAction7(focusRegistry, episodesFocusPending)
}
