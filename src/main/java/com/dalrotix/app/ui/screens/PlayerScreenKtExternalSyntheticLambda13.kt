package com.dalrotix.app.ui.screens

/**
 * Exposes lambda13 as a parameterless function and hands back its result.
 */
class PlayerScreenKtExternalSyntheticLambda13 : Function0<Any> { override fun invoke(): Any = lambda13() }
