package com.dalrotix.app.ui.screens

/** Действие без захваченных значений. */
internal class EmptyActionLambda : () -> Unit {
    override fun invoke() {
        // This holds no state, so one instance can serve every caller.
        SeriesDetailView4.emptyAction()
    }
}
