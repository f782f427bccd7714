/*
 * Pairs a two-argument callback with one MediaStreamItem and, when invoked, returns whatever
 * streamItemSecondaryClick gives for that pair.
 */
package com.dalrotix.app.ui.components

import com.dalrotix.app.data.model.MediaStreamItem

class StreamsSectionKtExternalSyntheticLambda4(
    @JvmField val callback: Function2<*, *, *>,
    @JvmField val item: MediaStreamItem
) : () -> Any? {

    override fun invoke(): Any? {
        return streamItemSecondaryClick(this.callback, this.item)
    }
}
