/*
 * Packages a confirm call as a no-argument action. The click callback, the HistoryItem, the
 * content block and the MutableState are captured once and passed to confirm in that order each
 * time the action runs.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

import com.dalrotix.app.data.model.HistoryItem

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3

class ScreensLambda167(val onClick: Function1<*, *>, val item: HistoryItem, val content: Function3<*, *, *, *>, val state: MutableState<*>) : Function0<Unit> {
    override operator fun invoke(): Unit = confirm(onClick, item, content, state)
}
