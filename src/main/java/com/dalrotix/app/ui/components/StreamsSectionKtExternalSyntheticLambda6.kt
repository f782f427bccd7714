/*
 * Keeps one MediaStreamItem with its primary and secondary no-argument actions and a changed mask;
 * each call hands them, then the Composer and flags, to recomposeMediaStreamItemCard.
 */
package com.dalrotix.app.ui.components

import androidx.compose.runtime.Composer

import com.dalrotix.app.data.model.MediaStreamItem

class StreamsSectionKtExternalSyntheticLambda6(
    @JvmField val item: MediaStreamItem,
    @JvmField val primaryAction: Function0<*>,
    @JvmField val secondaryAction: Function0<*>,
    @JvmField val changed: Int
) : (Composer, Int) -> Any? {

    override fun invoke(composer: Composer, flags: Int): Any? {
        return recomposeMediaStreamItemCard(this.item, this.primaryAction, this.secondaryAction, this.changed, composer, flags)
    }
}
