package com.dalrotix.app.ui.screens

/**
 * Exposes lambda10 as a no-argument function and returns its result unchanged.
 */
class PlayerScreenKtExternalSyntheticLambda10 : Function0<Any> { override fun invoke(): Any = lambda10() }
