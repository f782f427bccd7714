/*
 * Maps any Density to the result of scaledWidth for the single width captured at construction.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.unit.Density

import kotlin.jvm.functions.Function1

class ScreensLambda163(val width: Int) : Function1<Density, Any?> {
    override operator fun invoke(p1: Density): Any? = scaledWidth(width, p1)
}
