package com.dalrotix.app.ui.screens

import androidx.compose.ui.draw.CacheDrawScope

/** Builds the cached drawing of the media card. */
class MediaCardDrawCacheLambda : (CacheDrawScope) -> Any? {
    /**
     * Captures nothing; only the given scope is passed to MediaCardKt.
     */
    override fun invoke(scope: CacheDrawScope): Any? =
        scope.bottomScrimDrawResult()
}
