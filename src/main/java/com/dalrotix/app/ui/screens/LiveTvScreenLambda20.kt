/*
 * Carries the state that a LazyListScope builder needs and forwards it to lambda20 when the
 * builder runs. The fourteen captured values are fixed at construction: the group and channel
 * lists, the key-to-index map, focus requesters, flags, list state and guide holders. Only the
 * scope changes from call to call.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

class LiveTvScreenLambda20(@JvmField val groups: List<*>, @JvmField val channels: List<*>, @JvmField val indexByKey: Map<*, *>, @JvmField val index: Int, @JvmField val requester: FocusRequester, @JvmField val shouldRequestEntry: MutableState<*>, @JvmField val onSelect: Function2<*, *, *>, @JvmField val hasInitialFocused: MutableState<*>, @JvmField val firstRowFocusRequester: HashMap<*, *>, @JvmField val _lazyListState: MutableState<*>, @JvmField val guideFocusRequester: FocusRequester, @JvmField val guideProgramsItemCount: MutableIntState, @JvmField val guideSelectedDate: MutableState<*>, @JvmField val guideFilterMode: MutableState<*>) : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        // The argument order must match the parameter list of lambda20. The scope goes last and is
        // cast, so a non-null argument of another type throws ClassCastException.
        return LiveTvScreenLambdas.lambda20(groups, channels, indexByKey, index, requester, shouldRequestEntry, onSelect, hasInitialFocused, firstRowFocusRequester, _lazyListState, guideFocusRequester, guideProgramsItemCount, guideSelectedDate, guideFilterMode, p0 as LazyListScope?)
    }
}
