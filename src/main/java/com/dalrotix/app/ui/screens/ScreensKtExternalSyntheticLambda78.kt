/*
 * Passes nineteen captured arguments to the MoviesGridScreen function whenever it is called with a
 * Composer and a changed Int. These are two Strings, a Boolean, four lists, eight one-argument
 * callbacks, one no-argument callback and three Ints.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

class ScreensKtExternalSyntheticLambda78(
    @JvmField val `f$0`: String,
    @JvmField val `f$1`: Function1<*, *>,
    @JvmField val `f$2`: Boolean,
    @JvmField val `f$3`: List<*>,
    @JvmField val `f$4`: List<*>,
    @JvmField val `f$5`: List<*>,
    @JvmField val `f$6`: List<*>,
    @JvmField val `f$7`: Function1<*, *>,
    @JvmField val `f$8`: Function1<*, *>,
    @JvmField val `f$9`: Function1<*, *>,
    @JvmField val `f$10`: Function1<*, *>,
    @JvmField val `f$11`: Function1<*, *>,
    @JvmField val `f$12`: Function1<*, *>,
    @JvmField val `f$13`: Function1<*, *>,
    @JvmField val `f$14`: String,
    @JvmField val `f$15`: Function0<*>,
    @JvmField val `f$16`: Int,
    @JvmField val `f$17`: Int,
    @JvmField val `f$18`: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Seven one-argument callbacks sit side by side with the same type. Reordering those fields or
     * arguments would still compile but route each callback to the wrong parameter.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        return `MoviesGridScreen$lambda$56`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, composer as Composer, changed as Int)
    }
}
