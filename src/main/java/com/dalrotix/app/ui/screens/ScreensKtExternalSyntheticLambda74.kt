/*
 * Casts its argument to LiveChannel and forwards it to a LiveScreen function, holding no captured
 * state.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.LiveChannel

class ScreensKtExternalSyntheticLambda74 : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return `LiveScreen$lambda$36$lambda$36$lambda$35$lambda$34$lambda$25`(value as LiveChannel)
    }
}
