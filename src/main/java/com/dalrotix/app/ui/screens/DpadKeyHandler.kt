/*
 * Interprets key events on a continue-watching item so that menu-type keys, or holding the center
 * key, open the item's actions by setting tvActionHistoryItem. Center key down starts a 480 ms job
 * in longPressJob, a system long press or repeats open the actions at once, and key up cancels the
 * job. suppressNextCenterKeyUp, which is shared with the focus handler, marks that a hold opened
 * the actions, so the following key up is consumed and not treated as a click. Returning true
 * consumes the event.
 */
package com.dalrotix.app.ui.screens

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import com.dalrotix.app.data.model.HistoryItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class DpadKeyHandler(
    private val item: HistoryItem,
    private val continueCoroutineScope: CoroutineScope,
    private val longPressJob: MutableState<Job?>,
    private val suppressNextCenterKeyUp: MutableState<Boolean>,
    private val tvActionHistoryItem: MutableState<HistoryItem?>,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        val ev = event.nativeKeyEvent
        val kc = ev.keyCode
        if (event.type == KeyEventType.KeyDown) {
                    return when (kc) {
                        // Menu, info and delete keys open the actions directly and drop any
                        // pending hold, so no later center key up is suppressed.
                        NativeKeyEvent.KEYCODE_MENU,
                        NativeKeyEvent.KEYCODE_FORWARD_DEL,
                        NativeKeyEvent.KEYCODE_INFO,
                        NativeKeyEvent.KEYCODE_DEL -> {
                            longPressJob.value?.cancel()
                            longPressJob.value = null
                            suppressNextCenterKeyUp.value = false
                            tvActionHistoryItem.value = item
                            true
                        }
                        NativeKeyEvent.KEYCODE_DPAD_CENTER,
                        NativeKeyEvent.KEYCODE_ENTER,
                        NativeKeyEvent.KEYCODE_NUMPAD_ENTER -> {
                            // Either the system flags a long press or the key has auto-repeated at
                            // least four times; for example, repeatCount 4 opens the actions even
                            // without isLongPress.
                            if (ev.isLongPress || ev.repeatCount >= 4) {
                                if (tvActionHistoryItem.value == null) {
                                    longPressJob.value?.cancel()
                                    longPressJob.value = null
                                    suppressNextCenterKeyUp.value = true
                                    tvActionHistoryItem.value = item
                                }
                                true
                            } else {
                                // Only the first down (repeatCount 0) arms the timer, and only
                                // when no actions are showing; returning false leaves the press
                                // unconsumed so normal click handling still sees it.
                                if (ev.repeatCount == 0 && tvActionHistoryItem.value == null) {
                                    suppressNextCenterKeyUp.value = false
                                    longPressJob.value?.cancel()
                                    // Holding the center key for 480 ms opens the item actions
                                    longPressJob.value = continueCoroutineScope.launch {
                                        delay(480)
                                        suppressNextCenterKeyUp.value = true
                                        tvActionHistoryItem.value = item
                                    }
                                }
                                false
                            }
                        }
                        else -> false
                    }
        } else if (event.type == KeyEventType.KeyUp) {
                    return when (kc) {
                        NativeKeyEvent.KEYCODE_DPAD_CENTER,
                        NativeKeyEvent.KEYCODE_ENTER,
                        NativeKeyEvent.KEYCODE_NUMPAD_ENTER -> {
                            // After a hold has opened the actions, this one release is consumed so
                            // the click does not also fire; otherwise the release passes through.
                            longPressJob.value?.cancel()
                            longPressJob.value = null
                            if (suppressNextCenterKeyUp.value) {
                                suppressNextCenterKeyUp.value = false
                                true
                            } else {
                                false
                            }
                        }
                        else -> false
                    }
        } else {
            return false
        }
    }
}
