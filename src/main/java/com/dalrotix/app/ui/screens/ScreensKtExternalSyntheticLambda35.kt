/*
 * Binds a SeriesItem and a Context, and when invoked with no arguments, calls screensLambda35 with
 * them and returns its result.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import com.dalrotix.app.data.model.SeriesItem

class ScreensKtExternalSyntheticLambda35(
    val item0: SeriesItem,
    val context1: Context
) : Function0<Any> {
    override fun invoke(): Any {
        return screensLambda35(
            item0,
            context1,
        )
    }
}
