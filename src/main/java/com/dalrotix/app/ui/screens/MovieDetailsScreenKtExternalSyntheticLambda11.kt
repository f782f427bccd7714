/*
 * Keeps one no-argument action and, on each focus change, passes it with the Boolean to
 * contentSourcePickerOnFocusChanged.
 */
package com.dalrotix.app.ui.screens

/** Focus change lambda of the content source picker. */
class MovieDetailsScreenKtExternalSyntheticLambda11(
    @JvmField val action: Function0<*>,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        return contentSourcePickerOnFocusChanged(action, o as Boolean)
    }
}
