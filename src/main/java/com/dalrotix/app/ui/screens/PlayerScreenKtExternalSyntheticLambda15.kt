package com.dalrotix.app.ui.screens

/**
 * Defers lambda15 behind a no-argument call and passes it the captured onSelect, which may be
 * null.
 */
class PlayerScreenKtExternalSyntheticLambda15(private val onSelect: Function0<*>?) : Function0<Any> {
    override fun invoke(): Any = lambda15(onSelect)
}
