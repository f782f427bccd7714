/*
 * Hands the enriched movie item, which may be null, to the caller's callback.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.MovieItem

private suspend fun deliverMovieDetails(
    onLoaded: (MovieItem?) -> Unit,
    enriched: MovieItem?
    ) {
        onLoaded(enriched)
        }
