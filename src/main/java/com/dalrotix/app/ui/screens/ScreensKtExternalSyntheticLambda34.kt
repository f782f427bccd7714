package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.EpisodeItem

class ScreensKtExternalSyntheticLambda34(
    val function0: Function1<*, *>,
    val item1: EpisodeItem
) : Function0<Any> {
    /**
     * Calls function0 with the episode captured at construction.
     */
    override fun invoke(): Any {
        @Suppress("UNCHECKED_CAST")
        (function0 as (EpisodeItem) -> Unit)(item1)
        return Unit
    }
}
