package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

/**
 * Holds episode and series text, a hasNext flag, the onBack callback and two Ints. It supplies
 * them to lambda28 each time Compose calls it with a Composer and an Int.
 */
class PlayerScreenKtExternalSyntheticLambda28(private val currentEpisode: String, private val seriesName: String, private val titleText: String, private val hasNext: Boolean, private val onBack: Function0<*>, private val nextEpisode: Int, private val toggleControls: Int) : Function2<Composer, Int, Any> {
    override fun invoke(composer: Composer, i: Int): Any = lambda28(
        currentEpisode,
        seriesName,
        titleText,
        hasNext,
        onBack,
        nextEpisode,
        toggleControls,
        composer,
        i
    )
}
