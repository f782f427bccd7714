/*
 * Stores an item's focus state; when focus is lost it cancels the pending hold job and clears
 * suppressNextCenterKeyUp, so a press begun here cannot later open actions or swallow another
 * release.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

internal class FocusChangeHandler(
    private val isItemFocused: MutableState<Boolean>,
    private val longPressJob: MutableState<Job?>,
    private val suppressNextCenterKeyUp: MutableState<Boolean>,
) : (Boolean) -> Unit {

    override fun invoke(focused: Boolean) {
        isItemFocused.value = focused
        if (!focused) {
            longPressJob.value?.cancel()
            longPressJob.value = null
            suppressNextCenterKeyUp.value = false
        }
    }
}
