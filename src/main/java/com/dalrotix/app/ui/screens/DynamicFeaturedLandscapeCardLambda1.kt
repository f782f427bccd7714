/*
 * Stateless cache-draw callback whose DrawResult comes entirely from
 * DynamicFeaturedLandscapeCard3.cacheDrawOverlay for the given scope.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult

class DynamicFeaturedLandscapeCardLambda1 : Function1<CacheDrawScope, DrawResult> {
    override fun invoke(drawScope: CacheDrawScope): DrawResult {
        return DynamicFeaturedLandscapeCard3.cacheDrawOverlay(drawScope = drawScope)
    }
}
