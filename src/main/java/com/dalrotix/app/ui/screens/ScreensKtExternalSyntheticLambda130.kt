/*
 * Adapts a one-argument Int callback. Invoke casts its argument and calls screensLambda130 with a
 * list, SharedPreferences, six MutableStates and two MutableIntStates captured at construction.
 * The states are held by reference, not copied.
 */
package com.dalrotix.app.ui.screens

import android.content.SharedPreferences

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Forwards the Int argument and the captured values to the Screens.kt lambda body.
class ScreensKtExternalSyntheticLambda130(
    val items: List<*>,
    val preferences: SharedPreferences,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val firstIntState: MutableIntState,
    val sixthState: MutableState<*>,
    val secondIntState: MutableIntState
) : Function1<Any?, Any?> {

    /**
     * The Int argument is passed last, and a null or non-Int value makes the cast throw.
     */
    override fun invoke(value: Any?): Any? {
        return screensLambda130(items, preferences, firstState, secondState, thirdState, fourthState, fifthState, firstIntState, sixthState, secondIntState, value as Int)
    }
}
