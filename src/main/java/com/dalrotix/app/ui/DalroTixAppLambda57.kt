/*
 * Holds two Boolean states, a MovieItem state and an integer state, and on invocation hands all
 * four, in constructor order, to DalroTixAppLambdas.lambda57.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.MovieItem

class DalroTixAppLambda57(
    val firstState: MutableState<Boolean?>,
    val secondState: MutableState<Boolean?>,
    val thirdState: MutableState<MovieItem?>,
    val countState: MutableIntState
) : Function0<Unit> {
    override fun invoke() = DalroTixAppLambdas.lambda57(firstState, secondState, thirdState, countState)
}
