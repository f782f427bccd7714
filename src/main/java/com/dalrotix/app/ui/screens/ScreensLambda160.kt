/*
 * Defers a groupByContent call over three captured lists and returns its result unchanged each
 * time.
 */
package com.dalrotix.app.ui.screens

import kotlin.jvm.functions.Function0

class ScreensLambda160(val items: List<*>, val favorites: List<*>, val history: List<*>) : Function0<Any?> {
    override operator fun invoke(): Any? = groupByContent(items, favorites, history)
}
