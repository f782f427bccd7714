package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Runs mediaCarouselRowSkeleton with the captured horizontal flag, a non-null modifier and flags.
 */
class MediaCarouselRowLambda1(private val horizontal: Boolean, private val modifier: Modifier, private val flags: Int, private val flags1: Int) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(composer: Composer?, changed: Int) {
        return com.dalrotix.app.ui.screens.mediaCarouselRowSkeleton(horizontal, modifier, flags, flags1, composer, changed)
    }
}
