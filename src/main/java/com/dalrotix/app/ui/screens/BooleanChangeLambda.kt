/*
 * A Boolean callback that forwards each value, together with the stored action, to
 * SeriesDetailView4.booleanChanged.
 */
package com.dalrotix.app.ui.screens

/** Обработчик Boolean-значения с сохранённым действием. */
internal class BooleanChangeLambda(private val onDone: () -> Unit) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        SeriesDetailView4.booleanChanged(onDone, value)
    }
}
