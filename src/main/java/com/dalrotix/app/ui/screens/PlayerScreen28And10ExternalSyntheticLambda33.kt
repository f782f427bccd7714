/*
 * Wraps a Function1 in a no-argument function that hands it to PlayerScreen28And10 when called.
 */
package com.dalrotix.app.ui.screens

public class PlayerScreen28And10ExternalSyntheticLambda33(@JvmField val function1: Function1<*, *>) : Function0<Any?> {

    override fun invoke(): Any? {
        return PlayerScreen28And10.r8Lambda__7FVH6c8IVmuK74YBvmUeTx9htY(function1)
    }
}
