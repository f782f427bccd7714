/*
 * Drives TvUiUtils through a real MainActivity, whose dispatchKeyEvent and dispatchTouchEvent hand
 * every event to it. The test checks the D-pad mode, the rapid-repeat flag, the recovery-check
 * hook and TMDB image rewriting, which changes with the mode.
 */
package com.dalrotix.app.util

import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import com.dalrotix.app.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** D-pad mode as the activity feeds it: keys switch it on, a touch off; recovery may take the key. */
@RunWith(RobolectricTestRunner::class)
class TvUiUtilsTest {
    /**
     * setup() takes the activity through onCreate, which calls TvUiUtils.initialize.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private fun key(code: Int, repeat: Int = 0) =
        KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, repeat)

    /** The app's composition stops with its activity; left running, it keeps later compose tests from idling. */
    @After
    fun close() {
        controller.destroy()
    }

    @Test
    fun dpadKeysDriveTheModeAndTheRecoveryCheck() {
        // A touch first switches the mode off, whatever an earlier test left.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertFalse(TvUiUtils.isDpadModeActive.value)
        // A letter key is not a D-pad key, so it leaves the mode off.
        activity.dispatchKeyEvent(key(KeyEvent.KEYCODE_A))
        assertFalse(TvUiUtils.isDpadModeActive().value)

        var checks = 0
        TvUiUtils.setOnDpadKeyRecoveryCheck { checks++; true }
        // The hook returns true, so this D-pad key with repeat count 2 is consumed. It also turns
        // the mode on and flags rapid repeat.
        assertTrue(activity.dispatchKeyEvent(key(KeyEvent.KEYCODE_DPAD_DOWN, repeat = 2)))
        assertTrue(TvUiUtils.isDpadModeActive.value)
        assertTrue(TvUiUtils.isRapidKeyRepeatActive)
        TvUiUtils.setOnDpadKeyRecoveryCheck(null)
        activity.dispatchKeyEvent(key(KeyEvent.KEYCODE_DPAD_LEFT))
        // With the hook removed, the later D-pad key leaves the count at 1.
        assertEquals(1, checks)

        assertEquals("https://image.tmdb.org/t/p/w1280/b.jpg", TvUiUtils.rewriteTmdbImageForTv("https://image.tmdb.org/t/p/original/b.jpg", useW1280 = true))
        assertEquals("https://image.tmdb.org/t/p/w342/p.jpg", TvUiUtils.rewriteTmdbImageForTv("https://image.tmdb.org/t/p/w500/p.jpg"))
        // After a touch, the w500 URL is returned unchanged.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals("https://image.tmdb.org/t/p/w500/p.jpg", TvUiUtils.rewriteTmdbImageForTv("https://image.tmdb.org/t/p/w500/p.jpg"))
    }
}
