/*
 * A text callback: each String it receives is forwarded to onQueryChanged together with the view
 * model and MutableState captured at construction.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

public class DalroTixAppInnerLambda14(
    private val model: DalroTixViewModel,
    private val state: MutableState<*>,
) : Function1<String, Unit> {

    override fun invoke(text: String) {
        return onQueryChanged(model, state, text)
    }
}
