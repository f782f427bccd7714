/*
 * Captures a list, an optional content block and two optional callbacks. On each invocation it
 * forwards them, plus the stored changed and changedDefault Ints and the caller's Composer and
 * Int, to buildList.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

class ScreensLambda19(val items: List<*>, val content: Function3<*, *, *, *>?, val onSelect: Function1<*, *>?, val onFocus: Function1<*, *>?, val changed: Int, val changedDefault: Int) : Function2<Composer, Int, Unit> {
    override operator fun invoke(p1: Composer, p2: Int): Unit = buildList(items, content, onSelect, onFocus, changed, changedDefault, p1, p2)
}
