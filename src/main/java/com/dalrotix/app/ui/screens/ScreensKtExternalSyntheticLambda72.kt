/*
 * Calls a LiveScreen function with fifteen captured arguments whenever it is invoked with a
 * Composer and a changed Int. These are two lists, a String, eight callbacks, a Set and three
 * Ints.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

class ScreensKtExternalSyntheticLambda72(
    @JvmField val `f$0`: List<*>,
    @JvmField val `f$1`: String,
    @JvmField val `f$2`: Function1<*, *>,
    @JvmField val `f$3`: Function0<*>,
    @JvmField val `f$4`: Function1<*, *>,
    @JvmField val `f$5`: Function2<*, *, *>,
    @JvmField val `f$6`: Function1<*, *>,
    @JvmField val `f$7`: Function0<*>,
    @JvmField val `f$8`: List<*>,
    @JvmField val `f$9`: Function1<*, *>,
    @JvmField val `f$10`: Set<*>,
    @JvmField val `f$11`: Function1<*, *>,
    @JvmField val `f$12`: Int,
    @JvmField val `f$13`: Int,
    @JvmField val `f$14`: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * The fifteen arguments are fixed at construction, so repeated calls give the target the same
     * inputs. Only the Composer and the changed value can differ between calls.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        return `LiveScreen$lambda$37`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, composer as Composer, changed as Int)
    }
}
