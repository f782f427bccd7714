/*
 * A click action for one quick row entry that forwards its callback and the single StreamSource
 * captured at construction to providerQuickRowOnClick.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.util.StreamSource

/** Click lambda of a provider quick row entry. */
class MovieDetailsScreenKtExternalSyntheticLambda26(
    @JvmField val callback: Function1<*, *>,
    @JvmField val source: StreamSource,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return providerQuickRowOnClick(callback, source)
    }
}
