package com.dalrotix.app.ui

// Class: DalroTixAppKtLambda25
// Interfaces: Function0<Unit>

class DalroTixAppKtLambda25 : Function0<Unit> {

    /**
     * Captures nothing, so every instance behaves the same.
     */
    override fun invoke(): Unit = defaultAction()
}
