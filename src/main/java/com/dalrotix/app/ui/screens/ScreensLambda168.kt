/*
 * Captures the arguments for buildFocusRow and replays them on each invocation, followed by the
 * Composer and Int supplied by the caller.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

/**
 * content, onFocus and onKey may be null and are passed on unchecked. The same FocusRequester
 * instance, the stored index and the stored changed value are sent on every call.
 */
class ScreensLambda168(val items: List<*>, val isFocused: Boolean, val content: Function3<*, *, *, *>?, val onFocus: Function1<*, *>?, val onKey: Function1<*, *>?, val requester: FocusRequester, val selected: Boolean, val index: Int, val changed: Int) : Function2<Composer, Int, Unit> {
    override operator fun invoke(p1: Composer, p2: Int): Unit = buildFocusRow(items, isFocused, content, onFocus, onKey, requester, selected, index, changed, p1, p2)
}
