package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.EpisodeItem

// Receives an index and an episode, together with the captured int value.
class ScreensKtExternalSyntheticLambda123(
    val intValue: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(index: Any?, episode: Any?): Any? {
        // The index must be an Int and the episode an EpisodeItem, or the cast throws.
        return screensLambda123(intValue, index as Int, episode as EpisodeItem)
    }
}
