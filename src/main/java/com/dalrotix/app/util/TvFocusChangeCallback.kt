/*
 * Adapts a focus-change listener into an object that holds everything its handler needs. Each
 * FocusState it receives is passed on to TvFocusableModifier.onFocusChanged, together with the
 * thirteen stored constructor values, so the object can be used wherever a (FocusState) -> Unit is
 * expected.
 */
package com.dalrotix.app.util

import android.content.res.Configuration
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope

/**
 * The three MutableState fields are the caller's own state objects, so any writes the handler
 * makes to them are seen outside this object.
 */
internal class TvFocusChangeCallback(
    private val onFocusChanged: (Boolean) -> Unit,
    private val slotConfig: StremioTvSlotConfig,
    private val isCarouselSlotItem: Boolean,
    private val focusRequester: FocusRequester,
    private val index: Int,
    private val contentFocusRegistry: TvContentFocusRegistry?,
    private val coroutineScope: CoroutineScope,
    private val density: Density,
    private val bringIntoViewRequester: BringIntoViewRequester,
    private val suppressNextBringIntoView: MutableState<Boolean>,
    private val focusedState: MutableState<Boolean>,
    private val hasFocusState: MutableState<Boolean>,
    private val configuration: Configuration
) : (FocusState) -> Unit {
    override fun invoke(it: FocusState) {
        // The argument order must match the handler's parameter list, with the incoming FocusState
        // passed last.
        TvFocusableModifier.onFocusChanged(
            onFocusChanged,
            slotConfig,
            isCarouselSlotItem,
            focusRequester,
            index,
            contentFocusRegistry,
            coroutineScope,
            density,
            bringIntoViewRequester,
            suppressNextBringIntoView,
            focusedState,
            hasFocusState,
            configuration,
            it
        )
    }
}
