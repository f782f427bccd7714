/*
 * Suspends and returns the popular TV results straight from TmdbApiClient.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.api.TmdbResult

internal suspend fun fetchPopularTv(): List<TmdbResult> =
    TmdbApiClient.getPopularTv()
