/*
 * Captures a two-argument callback and one MediaStreamItem; invoking it calls streamItemClick with
 * both and returns its result.
 */
package com.dalrotix.app.ui.components

import com.dalrotix.app.data.model.MediaStreamItem

class StreamsSectionKtExternalSyntheticLambda3(
    @JvmField val callback: Function2<*, *, *>,
    @JvmField val item: MediaStreamItem
) : () -> Any? {

    override fun invoke(): Any? {
        return streamItemClick(this.callback, this.item)
    }
}
