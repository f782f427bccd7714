/*
 * Captures nothing: each invoke casts its argument to SeriesItem and returns screensLambda3's
 * result for that item.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeriesItem

class ScreensKtExternalSyntheticLambda3 : Function1<Any?, Any> {
    override fun invoke(item: Any?): Any {
        return screensLambda3(
            item as SeriesItem,
        )
    }
}
