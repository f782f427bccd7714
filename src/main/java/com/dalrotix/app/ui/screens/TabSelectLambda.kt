/*
 * Passes this tab's name to onSelectStreamTab when the tab is clicked.
 */
package com.dalrotix.app.ui.screens

internal class TabSelectLambda(
    val onSelectStreamTab: Function1<String, Unit>,
    val tabName: String
) : Function0<Unit> {
    override fun invoke() {
        onSelectStreamTab(tabName)
    }
}
