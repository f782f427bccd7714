/*
 * Click handler that passes its fixed tab name to the selection callback.
 */
package com.dalrotix.app.ui.screens

internal class TabNameClickLambda(
    private val onSelectStreamTab: (String) -> Unit,
    private val tabName: String
) : () -> Unit {
    override fun invoke() {
        onSelectStreamTab(tabName)
    }
}
