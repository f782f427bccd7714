package com.dalrotix.app.ui.screens

import androidx.compose.foundation.pager.PagerState

// Forwards to the Screens.kt lambda body with the captured pager state and callbacks.
class ScreensKtExternalSyntheticLambda135(
    val items: List<*>,
    val pagerState: PagerState,
    val firstAction: Function1<*, *>,
    val secondAction: Function1<*, *>,
    val thirdAction: Function3<*, *, *, *>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // The pager state and callbacks are fixed at construction. The call takes no arguments and
        // passes them on unchanged.
        return screensLambda135(items, pagerState, firstAction, secondAction, thirdAction)
    }
}
