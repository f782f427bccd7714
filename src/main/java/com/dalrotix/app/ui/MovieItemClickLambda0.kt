/*
 * Clears the shared details selection by writing null into its state holder each time it is
 * invoked.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

import com.dalrotix.app.data.model.MovieItem

internal class MovieItemClickLambda0(
    private val openDetails: MutableState<MovieItem?>
) : Function0<Unit> {
    
    override fun invoke() {
        openDetails.value = null
    }
}
