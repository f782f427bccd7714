/*
 * A click action for one quick row entry that passes the single StreamSource captured at
 * construction to its callback.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.util.StreamSource

/** Click lambda of a provider quick row entry. */
class MovieDetailsScreenKtExternalSyntheticLambda26(
    @JvmField val callback: Function1<*, *>,
    @JvmField val source: StreamSource,
) : Function0<Any?> {

    override fun invoke(): Any? {
        @Suppress("UNCHECKED_CAST")
        return (callback as (StreamSource) -> Any?)(source)
    }
}
