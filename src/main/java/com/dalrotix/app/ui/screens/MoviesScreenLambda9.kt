/*
 * On each call, computes seriesSectionStartIndex from the captured series section titles.
 */
package com.dalrotix.app.ui.screens

class MoviesScreenLambda9(val seriesSectionTitles: List<*>) : Function0<Any?> {
    override fun invoke(): Any? {
        return seriesSectionStartIndex(seriesSectionTitles)
    }
}
