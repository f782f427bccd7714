/*
 * Passes the movie currently held in the shared reference to the callback.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.MovieItem
import kotlin.jvm.internal.Ref

private fun notifyMovieUpdated(
    onLoaded: (MovieItem) -> Unit,
    currentUpdated: Ref.ObjectRef<MovieItem>,
) {
    onLoaded(currentUpdated.element)
}
