package com.dalrotix.app.ui.screens

/**
 * Exposes lambda2 as a no-argument function with its result unchanged.
 */
class PlayerScreenKtExternalSyntheticLambda2 : Function0<Any> { override fun invoke(): Any = lambda2() }
