/*
 * Holds the arguments of buildTitleRow and replays them with the caller's Composer and Int on each
 * invocation.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

/**
 * Two separate FocusRequesters are captured and passed in first-then-second order. onClick is
 * non-null here, and changed and changedDefault travel as stored Ints distinct from the p2 given
 * at call time.
 */
class ScreensLambda17(val title: String, val subtitle: String, val description: String, val label: String, val isEnabled: Boolean, val firstRequester: FocusRequester, val secondRequester: FocusRequester, val onClick: Function0<*>, val changed: Int, val changedDefault: Int) : Function2<Composer, Int, Unit> {
    override operator fun invoke(p1: Composer, p2: Int): Unit = buildTitleRow(title, subtitle, description, label, isEnabled, firstRequester, secondRequester, onClick, changed, changedDefault, p1, p2)
}
