/*
 * Holds a row header's title, click action, optional modifier and two flag values, so
 * mediaCarouselRowHeader can be run later with the current composer.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class MediaCarouselRowLambda3(private val title: String, private val onClick: () -> Unit, private val modifier: Modifier?, private val flags: Int, private val flags1: Int) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(composer: Composer?, changed: Int) {
        return com.dalrotix.app.ui.screens.mediaCarouselRowHeader(title, onClick, modifier, flags, flags1, composer, changed)
    }
}
