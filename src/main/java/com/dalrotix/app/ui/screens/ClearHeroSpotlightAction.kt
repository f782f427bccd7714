/*
 * Binds one MutableState holding the spotlight item, so a callback that receives a
 * TvHeroSpotlightItem can call clearHeroSpotlight with both.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.ui.components.TvHeroSpotlightItem

public class ClearHeroSpotlightAction(
    private val state: MutableState<TvHeroSpotlightItem?>,
) : (TvHeroSpotlightItem) -> Any? {
    public override fun invoke(item: TvHeroSpotlightItem): Any? = clearHeroSpotlight(state, item)

}
