package com.dalrotix.app.ui.screens

/**
 * Wraps lambda14 as a no-argument function, returning whatever it yields.
 */
class PlayerScreenKtExternalSyntheticLambda14 : Function0<Any> { override fun invoke(): Any = lambda14() }
