package com.dalrotix.app.ui.screens

class CategoryPanelAction<R : Any?>(
    private val callback: () -> R?
) : () -> R? {
    /**
     * Every call goes through CategoryPanelCallbacks.invokeCallback instead of running callback
     * directly.
     */
    override fun invoke() = CategoryPanelCallbacks.invokeCallback(callback)
}
