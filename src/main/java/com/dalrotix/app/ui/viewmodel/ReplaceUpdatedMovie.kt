/*
 * Puts the updated movie in place of the first list entry with the same id. If no entry matches,
 * the list is unchanged.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.MovieItem
import kotlin.jvm.internal.Ref

internal fun DalroTixViewModel.replaceUpdatedMovie(currentUpdated: Ref.ObjectRef<MovieItem>) {
    val idxMv = movies.indexOfFirst { it.id == currentUpdated.element.id }
    if (idxMv >= 0) movies[idxMv] = currentUpdated.element
}
