/*
 * Callback for a MovieItem: it forwards the captured one-argument action, the Boolean state and
 * the item to DalroTixAppLambdas.lambda62.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.MovieItem

class DalroTixAppLambda62(
    val action: Function1<*, Unit>,
    val state: MutableState<Boolean?>
) : Function1<MovieItem?, Unit> {
    override fun invoke(p1: MovieItem?) = DalroTixAppLambdas.lambda62(action, state, p1)
}
