/*
 * Wraps a tab click as a function object: invoking it passes the view model, the tab and five
 * states, in order, to handleTabClick.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class TabClickAction(
    private val viewModel: DalroTixViewModel,
    private val tab: AppNavTab,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val thirdState: MutableState<*>,
    private val fourthState: MutableState<*>,
    private val fifthState: MutableState<*>,
) : () -> Any? {
/**
 * The states are star-projected, so any value type fits. The call returns whatever handleTabClick
 * returns.
 */
override fun invoke() = handleTabClick(viewModel, tab, firstState, secondState, thirdState, fourthState, fifthState)
}
