/*
 * Binds the spotlight MutableState, so a callback receiving a TvHeroSpotlightItem can pass both to
 * setHeroSpotlight.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.ui.components.TvHeroSpotlightItem

public class SetHeroSpotlightAction(
    private val state: MutableState<TvHeroSpotlightItem?>,
) : (TvHeroSpotlightItem) -> Any? {
    public override fun invoke(item: TvHeroSpotlightItem): Any? = setHeroSpotlight(state, item)

}
