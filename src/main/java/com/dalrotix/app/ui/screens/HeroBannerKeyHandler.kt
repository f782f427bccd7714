/*
 * Turns remote-control key presses on the hero banner pager into actions. Enter and D-pad center
 * open the active item's details, and D-pad left and right animate the pager by one page. Only
 * key-down events are handled, and returning true consumes the event. Because the class is itself
 * a KeyEvent-to-Boolean function, it can be passed straight to a key-event modifier.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.input.key.KeyEvent
import com.dalrotix.app.data.model.HeroBannerItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.view.KeyEvent as NativeKeyEvent

internal class HeroBannerKeyHandler(
    private val pagerState: PagerState,
    private val items: List<HeroBannerItem>,
    private val bannerScope: CoroutineScope,
    private val openActiveHeroDetails: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val keyEv = keyEvent.nativeKeyEvent
        if (keyEv.action == NativeKeyEvent.ACTION_DOWN) {
            when (keyEv.keyCode) {
                NativeKeyEvent.KEYCODE_ENTER, NativeKeyEvent.KEYCODE_NUMPAD_ENTER -> { openActiveHeroDetails(); return true }
                // On the first page, left is not consumed, so the event falls through to other
                // handlers.
                NativeKeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (pagerState.currentPage > 0) {
                        val prev = pagerState.currentPage - 1
                        // Scrolling runs in bannerScope so the handler returns at once; exceptions
                        // are swallowed, such as the cancellation raised when a newer scroll
                        // interrupts this one.
                        bannerScope.launch { try { pagerState.animateScrollToPage(prev) } catch (_: Exception) {} }
                        return true
                    }
                }
                NativeKeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (pagerState.currentPage < items.lastIndex) {
                        val next = pagerState.currentPage + 1
                        bannerScope.launch { try { pagerState.animateScrollToPage(next) } catch (_: Exception) {} }
                    }
                    // Right is always consumed, even on the last page: with 3 items on page 2
                    // nothing scrolls, but the event still stops here.
                    return true
                }
                NativeKeyEvent.KEYCODE_DPAD_CENTER -> { openActiveHeroDetails(); return true }
            }
        }
        // Key-up events and all other keys are left unconsumed.
        return false
    }
}
