package com.dalrotix.app.ui.screens

class CategoryPanelAction<R : Any?>(
    private val callback: () -> R?
) : () -> R? {
    /** Runs the held callback and hands back its result. */
    override fun invoke() = callback()
}
