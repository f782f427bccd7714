/*
 * Keeps a HistoryItem, a String, three no-argument callbacks and one Int. It calls the ResumeCard
 * function with them, followed by the Composer and changed Int passed in.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.HistoryItem

class ScreensKtExternalSyntheticLambda82(
    @JvmField val `f$0`: HistoryItem,
    @JvmField val `f$1`: String,
    @JvmField val `f$2`: Function0<*>,
    @JvmField val `f$3`: Function0<*>,
    @JvmField val `f$4`: Function0<*>,
    @JvmField val `f$5`: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        return `ResumeCard$lambda$61`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, composer as Composer, changed as Int)
    }
}
