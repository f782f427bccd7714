package com.dalrotix.app.ui.screens

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.KeyEvent
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HistoryItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The continue-watching card's remote handling: hold OK or MENU for the actions, tap to open. */
@RunWith(RobolectricTestRunner::class)
class CardKeyHandlingTest {
    private val item = HistoryItem(id = "h1", contentId = "s1", title = "Dark", streamUrl = "http://iptv.example/1.mkv", type = ContentType.SERIES)
    private val scope = TestScope()
    private val longPressJob = mutableStateOf<Job?>(null)
    private val suppressKeyUp = mutableStateOf(false)
    private val actionItem = mutableStateOf<HistoryItem?>(null)
    private val keys = DpadKeyHandler(item, scope, longPressJob, suppressKeyUp, actionItem)

    private fun key(action: Int, code: Int, repeat: Int = 0) =
        keys(KeyEvent(NativeKeyEvent(0L, 0L, action, code, repeat)))

    @Test
    fun holdingOkOpensTheActionsAndSwallowsItsKeyUpWhileATapPassesThrough() {
        // A tap: the click gets the key, and the timer started on key down dies on key up.
        assertFalse(key(NativeKeyEvent.ACTION_DOWN, NativeKeyEvent.KEYCODE_DPAD_CENTER))
        scope.advanceTimeBy(300)
        assertFalse(key(NativeKeyEvent.ACTION_UP, NativeKeyEvent.KEYCODE_DPAD_CENTER))
        scope.advanceTimeBy(500)
        assertNull(actionItem.value)

        // A hold past 480 ms opens the actions; exactly the one key-up that ends it is consumed.
        assertFalse(key(NativeKeyEvent.ACTION_DOWN, NativeKeyEvent.KEYCODE_DPAD_CENTER))
        scope.advanceTimeBy(481)
        assertEquals(item, actionItem.value)
        assertTrue(key(NativeKeyEvent.ACTION_UP, NativeKeyEvent.KEYCODE_DPAD_CENTER))
        assertFalse(key(NativeKeyEvent.ACTION_UP, NativeKeyEvent.KEYCODE_DPAD_CENTER))

        // The fourth auto-repeat counts as a hold at once, without waiting for the timer.
        actionItem.value = null
        assertTrue(key(NativeKeyEvent.ACTION_DOWN, NativeKeyEvent.KEYCODE_ENTER, repeat = 4))
        assertEquals(item, actionItem.value)
        assertTrue(suppressKeyUp.value)
    }

    @Test
    fun menuOpensTheActionsAtOnceAndLosingFocusMidHoldCancelsTheTimer() {
        assertTrue(key(NativeKeyEvent.ACTION_DOWN, NativeKeyEvent.KEYCODE_MENU))
        assertEquals(item, actionItem.value)
        assertFalse(suppressKeyUp.value)

        actionItem.value = null
        val focused = mutableStateOf(true)
        key(NativeKeyEvent.ACTION_DOWN, NativeKeyEvent.KEYCODE_DPAD_CENTER)
        FocusChangeHandler(focused, longPressJob, suppressKeyUp)(false)
        scope.advanceTimeBy(600)
        scope.runCurrent()
        assertFalse(focused.value)
        assertNull(longPressJob.value)
        assertNull(actionItem.value)

        // A long touch press: the D-pad menu in D-pad mode, the item's own selection otherwise.
        val selectedId = mutableStateOf<String?>(null)
        LongPressAction(item, longPressJob, mutableStateOf(false), actionItem, selectedId)()
        assertEquals("h1", selectedId.value)
        assertNull(actionItem.value)
        LongPressAction(item, longPressJob, mutableStateOf(true), actionItem, selectedId)()
        assertEquals(item, actionItem.value)
    }
}
