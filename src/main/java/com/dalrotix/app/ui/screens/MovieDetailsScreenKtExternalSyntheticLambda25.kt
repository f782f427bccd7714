/*
 * A click action that hands the captured scroll state and coroutine scope to
 * contentSourcePickerOnClick, with the scroll state first in this order.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

/** Click lambda of the content source picker. */
class MovieDetailsScreenKtExternalSyntheticLambda25(
    @JvmField val scrollState: ScrollState,
    @JvmField val scope: CoroutineScope,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return contentSourcePickerOnClick(scrollState, scope)
    }
}
