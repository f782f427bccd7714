/*
 * Captures dismiss and confirm callbacks plus title and message resource ids. When invoked with a
 * Composer and change mask, it renders them through dialogContent.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

class ScreensKtExternalSyntheticLambda101(
    @JvmField val onDismiss: Function0<*>,
    @JvmField val onConfirm: Function0<*>,
    @JvmField val titleRes: Int,
    @JvmField val messageRes: Int
) : (Composer, Int) -> Any? {

    override fun invoke(composer: Composer, changed: Int): Any? {
        return dialogContent(onDismiss, onConfirm, titleRes, messageRes, composer, changed)
    }
}
