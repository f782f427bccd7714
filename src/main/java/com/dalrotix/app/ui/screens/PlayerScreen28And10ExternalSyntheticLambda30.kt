/*
 * Wraps a Function0 so that calling this no-argument function passes it to PlayerScreen28And10.
 */
package com.dalrotix.app.ui.screens

public class PlayerScreen28And10ExternalSyntheticLambda30(@JvmField val function0: Function0<*>) : Function0<Any?> {

    override fun invoke(): Any? {
        return PlayerScreen28And10.r8Lambda_J_kWQ_g2KlnltV_KC2l7erqr_fI(function0)
    }
}
