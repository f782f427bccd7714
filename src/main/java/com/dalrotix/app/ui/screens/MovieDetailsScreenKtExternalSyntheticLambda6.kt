package com.dalrotix.app.ui.screens

/** Passes the captured action on to the captured action. */
class MovieDetailsScreenKtExternalSyntheticLambda6(
    val action: () -> Unit
) : () -> Any? {

    override fun invoke(): Any? {
        // Only forwards the captured action; its result is returned as Any?.
        return action()
    }
}
