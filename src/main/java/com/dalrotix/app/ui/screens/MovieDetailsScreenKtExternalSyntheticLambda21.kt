/*
 * Adapts a single callback to receive a StreamSource and passes it to the callback; an argument of any other type throws ClassCastException.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.util.StreamSource

/** Source selection lambda of the provider quick row. */
class MovieDetailsScreenKtExternalSyntheticLambda21(
    @JvmField val callback: Function1<*, *>,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        return (callback as (StreamSource) -> Any?)(o as StreamSource)
    }
}
