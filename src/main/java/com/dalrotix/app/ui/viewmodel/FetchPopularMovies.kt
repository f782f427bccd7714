/*
 * Suspends and returns the popular movie results straight from TmdbApiClient.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.api.TmdbResult

internal suspend fun fetchPopularMovies(): List<TmdbResult> =
    TmdbApiClient.getPopularMovies()
