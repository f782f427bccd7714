/*
 * Captures a callback, a HistoryItem and an error state; each invocation passes them to
 * historyItemClick and returns its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.HistoryItem

class ScreensKtExternalSyntheticLambda1(
    @JvmField val onSelect: Function1<*, *>,
    @JvmField val item: HistoryItem,
    @JvmField val localError: MutableState<*>
) : () -> Any? {

    override fun invoke(): Any? {
        return historyItemClick(onSelect, item, localError)
    }
}
