package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.EpisodeItem

class ScreensKtExternalSyntheticLambda34(
    val function0: Function1<*, *>,
    val item1: EpisodeItem
) : Function0<Any> {
    /**
     * Calls screensLambda34 with function0 and the episode captured at construction.
     */
    override fun invoke(): Any {
        return screensLambda34(
            function0,
            item1,
        )
    }
}
